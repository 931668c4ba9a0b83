package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.UserInfo;

import org.junit.Test;

public class UserInfoNetTest extends NetTestBase {

	@Test
	public void theProfileUpdatesAndAForgottenPasswordIsReset() throws Exception {
		String phone = newPhone();
		Account account = signUp(phone, "李四");
		UserInfoNet net = new UserInfoNet(ctx(), account.token);
		UserInfo user = (UserInfo) ok(l -> net.New(l));
		assertEquals("李四", user.name);
		user.mood = "好";
		ok(l -> net.update(user, l));
		assertEquals("好", ((UserInfo) ok(l -> net.New(l))).mood);

		// The phone travels as a GET parameter; the code that comes back is sent with the new password.
		UserInfoNet loggedOut = new UserInfoNet(ctx(), "YOUR_AUTH_TOKEN");
		String code = (String) ok(l -> loggedOut.forgotPassword(phone, l));
		ok(l -> loggedOut.retrievalPassword(code, phone, "newpass1", l));
		Account login = new Account(phone, "newpass1", "imei");
		ok(l -> new AccountNet(ctx()).login(login, l));
	}
}
