/*
 * Checks the error text that the net classes hand to onError for a login, a code request, an
 * account creation, and a call with a token the server does not accept.
 */
package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;

import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Service;

import org.junit.Test;

public class AccountNetTest extends NetTestBase {

	@Test
	public void errorsAreReportedTheWayTheCodeReadsThem() throws Exception {
		String phone = newPhone();
		signUp(phone, "李四");
		AccountNet net = new AccountNet(ctx());
		assertEquals("帐号或密码错误", err(l -> net.login(new Account(phone, "wrong", null), l)));
		// an error body with "message" is shown as it stands
		assertEquals("该手机号已注册", err(l -> net.code(phone, l)));
		assertEquals("该帐号已注册", err(l -> net.create(new Account(phone, "secret1", null), l)));
		// a refused token
		assertEquals("服务器连接失败，请稍后尝试", err(l -> new ServiceNet(ctx(), "bad-token").devicesBinding(new Service(), l)));
	}
}
