package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.Groups;
import CRM.Android.KASS.models.NEW.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GroupNetTest extends NetTestBase {

	static UserInfo phone(String p) {
		UserInfo u = new UserInfo();
		u.phone = p;
		return u;
	}

	/** a invites b into a's team and b accepts; returns b's view of the team. */
	@SuppressWarnings("unchecked")
	static GroupNet join(Account a, Account b) throws Exception {
		ok(l -> new GroupNet(ctx(), a.token).add(Arrays.asList(b.user.phone), l));
		GroupNet net = new GroupNet(ctx(), b.token);
		GroupMessages m = ((List<GroupMessages>) ok(net::getAllMessages)).get(0);
		assertEquals(a.user.name, m.getUserName());
		assertEquals("修改成功", ok(l -> net.accept(m.id, m.group_id, m.receiver.split("_")[1], l)));
		return net;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void inviteAcceptAndLeave() throws Exception {
		Account a = signUp(newPhone(), "甲"), b = signUp(newPhone(), "乙");
		GroupNet net = new GroupNet(ctx(), a.token);
		String stranger = newPhone();
		Groups check = (Groups) ok(l -> net.check(new ArrayList<>(Arrays.asList(phone(b.user.phone), phone(stranger))), l));
		assertEquals(b.user.phone, check.getRegistered());
		assertEquals(stranger, check.getUnregistered());

		GroupNet bNet = join(a, b);
		assertEquals(2, ((List<UserInfo>) ok(net::show)).size());
		// the invitation was used up: the server answers 404
		assertEquals("该群已解散或该邀请不存在，请重新确认", err(l -> bNet.accept("0", "0", b.user.phone, l)));

		assertEquals("退出团队成功", ok(bNet::leave));
		assertEquals(1, ((List<UserInfo>) ok(net::show)).size());
	}
}
