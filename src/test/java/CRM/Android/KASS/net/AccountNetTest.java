package CRM.Android.KASS.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Service;

import org.junit.Test;

public class AccountNetTest extends NetTestBase {

	@Test
	public void signUpLogInAndOut() throws Exception {
		String phone = newPhone();
		Account created = signUp(phone, "张三");
		assertEquals("register", created.type);
		assertEquals(phone, created.user.phone);

		AccountNet net = new AccountNet(ctx());
		Account login = (Account) ok(l -> net.login(new Account(phone, "secret1", null), l));
		assertEquals("张三", login.user.name);
		assertNotNull(login.token);
		assertEquals("登出成功", ok(l -> new AccountNet(ctx(), login.token).logout(phone, l)));
	}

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
