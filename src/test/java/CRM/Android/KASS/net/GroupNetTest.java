/*
 * Accepting an invitation with ids the server does not have must give GroupNet's not-found text.
 */
package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Account;

import org.junit.Test;

public class GroupNetTest extends NetTestBase {

	@Test
	public void anInvitationThatIsNotThereIsNotFound() throws Exception {
		Account b = signUp(newPhone(), "乙");
		// the server answers 404
		assertEquals("该群已解散或该邀请不存在，请重新确认", err(l -> new GroupNet(ctx(), b.token).accept("0", "0", b.user.phone, l)));
	}
}
