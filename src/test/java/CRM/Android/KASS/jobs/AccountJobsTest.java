/*
 * Drives the account screens as a user would, against the test backend, and checks toasts, screen
 * changes, saved preferences and the backend's state. signInScreen marks the guide as seen and
 * launches the welcome screen, which ends at sign-in. verifiedPhone goes on from there through the
 * phone code to sign-up, so later tests start where it leaves off. Users are made directly on the
 * backend with newPhone and signUp, and direct calls to the backend's account and user APIs
 * confirm what the screens changed.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.err;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.GuidePage.GuidepageActivity;
import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.AppInfoActivity;
import CRM.Android.KASS.NEW.ForgotPasswordActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.SignInActivity;
import CRM.Android.KASS.NEW.SignUpActivity;
import CRM.Android.KASS.NEW.SignUpVerifyActivity;
import CRM.Android.KASS.NEW.WelcomeActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Service;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.AccountNet;
import CRM.Android.KASS.net.ServiceNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start and the account: sign-in, the guide, sign-up, a forgotten password, logging out and leaving. */
public class AccountJobsTest extends JobTestBase {

	/** Does what the user does and waits for the toast that the app then shows. */
	static void expectToast(String message, Runnable action) {
		// Clearing first makes the wait see only a toast that this action raised; a toast with the
		// same text left from the step before would otherwise pass at once.
		ShadowToast.reset();
		action.run();
		// On failure the message gives the latest toast's text, null when none came within the
		// wait.
		assertTrue("expected toast " + message + ", got " + toast(), await(() -> message.equals(toast())));
	}

	/** The launcher, with the guide seen and no password saved: it ends at sign-in. */
	static SignInActivity signInScreen() {
		// Marks the guide as seen, as savedUser does, so the launcher goes to sign-in rather than
		// the guide.
		MyApp.setFirst(app(), 1);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return awaitScreen(SignInActivity.class);
	}

	static Account login(String phone, String password) throws Exception {
		Account a = new Account();
		a.account = phone;
		a.password = password;
		// A direct login on the backend, without the screens, to check which password it now takes
		// and whose account it opens.
		return (Account) ok(l -> new AccountNet(ctx()).login(a, l));
	}

	/** Sign in › sign-up, the phone verified with the code the backend sent (kept by the screen as the SMS would bring it). */
	static SignUpActivity verifiedPhone(String phone) {
		SignInActivity signIn = signInScreen();
		click(signIn, R.id.sigin);
		SignUpVerifyActivity verify = awaitScreen(SignUpVerifyActivity.class);
		type(verify, R.id.inputaccount, phone);
		// The toast shows the backend took the request; the button's text then ends with 秒 instead
		// of its label.
		expectToast(text(R.string.verify_already_send), () -> click(verify, R.id.btn_verify));
		assertTrue(((Button) verify.findViewById(R.id.btn_verify)).getText().toString().endsWith("秒"));
		// The part after the comma in getCode is what the user would type from the SMS.
		type(verify, R.id.inputverify, verify.getCode().split(",")[1]);
		click(verify, R.id.btn_next);
		SignUpActivity signUp = awaitScreen(SignUpActivity.class);
		// The verified phone goes to the sign-up screen as its "account" extra.
		assertEquals(phone, signUp.getIntent().getStringExtra("account"));
		return signUp;
	}

	@Test
	public void savedLoginSignsInAtLaunch() throws Exception {
		// Saved credentials plus an orgname, as a previous sign-in would have left them, so the
		// launcher signs in without the sign-in screen.
		organization("星河贸易", savedUser("自动登录"));
		app().getSharedPreferences("userInfo", 0).edit().putString("orgname", "星河贸易").commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Checked at once, while the welcome screen is still the one shown.
		assertTrue(shows(welcome, "星河贸易"));
		SlidingMenuActivity main = awaitScreen(SlidingMenuActivity.class);
		assertNotNull(main);
		assertEquals("自动登录", app().getAccount().user.name);
		// The organization's name comes after the account is set, so this waits instead of
		// checking once.
		assertTrue(await(() -> "星河贸易".equals(app().getAccount().getOrganizationInfo_name())));
		// The token from the automatic sign-in is accepted by the backend.
		assertEquals("自动登录", ((UserInfo) ok(l -> new UserInfoNet(ctx(), app().getAuthToken()).New(l))).name);

		// A saved password that the backend no longer takes ends at sign-in.
		app().getSharedPreferences("userInfo", 0).edit().putString("password", "wrong1").commit();
		// Same saved username, changed password: the launcher has to fall back to sign-in.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertNotNull(awaitScreen(SignInActivity.class));
	}

	@Test
	public void firstRunShowsTheGuide() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		GuidepageActivity guide = awaitScreen(GuidepageActivity.class);
		// Back on the guide leaves it for sign-in and, as the next line shows, leaves isFirst(1)
		// false.
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(awaitScreen(SignInActivity.class));
		assertFalse(MyApp.isFirst(app(), 1));

		// The flag being false, a second launch shows the guide again.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		GuidepageActivity again = awaitScreen(GuidepageActivity.class);
		ViewPager pages = (ViewPager) again.findViewById(R.id.vPager);
		ViewGroup dots = (ViewGroup) again.findViewById(R.id.llayout);
		// Five pages, with a dot in llayout for each.
		assertEquals(5, pages.getAdapter().getCount());
		for (int i = 1; i < 5; i++) {
			pages.setCurrentItem(i);
			// One round of the main looper, so the page change reaches the dots before they are
			// read.
			await(() -> true);
			// After a move to page i, dot i is disabled and dot i - 1 enabled.
			assertFalse(dots.getChildAt(i).isEnabled());
			assertTrue(dots.getChildAt(i - 1).isEnabled());
		}
		click(again, R.id.startBtn);
		assertNotNull(awaitScreen(SignInActivity.class));
		// Leaving by the start button sets isFirst(1) true, unlike back.
		assertTrue(MyApp.isFirst(app(), 1));
	}

	@Test
	public void signIn() throws Exception {
		String phone = newPhone();
		organization("晨光科技", signUp(phone, "登录者"));
		// Only the username is saved, so the sign-in screen shows it and the test types the
		// password.
		app().getSharedPreferences("userInfo", 0).edit().putString("username", phone).commit();
		SignInActivity signIn = signInScreen();
		assertEquals(phone, ((EditText) signIn.findViewById(R.id.accountname)).getText().toString());
		type(signIn, R.id.password, PASSWORD);
		click(signIn, R.id.login);
		assertNotNull(awaitScreen(SlidingMenuActivity.class));
		// A successful sign-in saves the password that the next launch signs in with.
		assertEquals(PASSWORD, app().getSharedPreferences("userInfo", 0).getString("password", ""));
		assertEquals("登录者", ((UserInfo) ok(l -> new UserInfoNet(ctx(), app().getAuthToken()).New(l))).name);
		// the organization's name, from the backend, is kept for the welcome screen of the next start
		assertTrue(await(() -> "晨光科技".equals(app().getSharedPreferences("userInfo", 0).getString("orgname", ""))));
	}

	@Test
	public void signInChecksItsInput() throws Exception {
		String phone = newPhone();
		signUp(phone, "登录者");
		SignInActivity s = signInScreen();
		// Each check runs only once the one before passes: an empty account, then "ab@c" fails the
		// email format, "2345678901" fails the phone format, a valid phone without a password, and
		// last a wrong password that only the backend refuses.
		expectToast(text(R.string.account_null), () -> click(s, R.id.login));
		type(s, R.id.accountname, "ab@c");
		expectToast(text(R.string.email_input_error), () -> click(s, R.id.login));
		type(s, R.id.accountname, "2345678901");
		expectToast(text(R.string.phone_input_error), () -> click(s, R.id.login));
		type(s, R.id.accountname, phone);
		expectToast(text(R.string.password_null), () -> click(s, R.id.login));
		type(s, R.id.password, "wrong1");
		EditText password = (EditText) s.findViewById(R.id.password);
		// The keyboard's done action on the password field submits as the login button does.
		expectToast("帐号或密码错误", () -> password.onEditorAction(EditorInfo.IME_ACTION_DONE));
	}

	@Test
	public void verifyThePhone() {
		String phone = newPhone();
		verifiedPhone(phone);
	}

	@Test
	public void verifyChecksItsInput() throws Exception {
		String taken = newPhone();
		signUp(taken, "已注册");
		SignInActivity signIn = signInScreen();
		click(signIn, R.id.sigin);
		SignUpVerifyActivity v = awaitScreen(SignUpVerifyActivity.class);
		// Verify checks an empty account, then a four-digit phone; next checks the phone format
		// too.
		expectToast(text(R.string.account_null), () -> click(v, R.id.btn_verify));
		type(v, R.id.inputaccount, "1234");
		expectToast(text(R.string.phone_input_error), () -> click(v, R.id.btn_verify));
		expectToast(text(R.string.phone_input_error), () -> click(v, R.id.btn_next));
		type(v, R.id.inputaccount, taken);
		// A phone already registered is refused before any code is sent.
		expectToast("该手机号已注册", () -> click(v, R.id.btn_verify));
		String phone = newPhone();
		type(v, R.id.inputaccount, phone);
		expectToast(text(R.string.verify_null), () -> click(v, R.id.btn_next));
		// A code that doesn't match the sent one fails on next.
		type(v, R.id.inputverify, "000000x");
		expectToast(text(R.string.phoneorverifyerror), () -> click(v, R.id.btn_next));
		click(v, R.id.btn_back);
		assertNotNull(awaitScreen(SignInActivity.class));
	}

	@Test
	public void registerWithPasswordAndName() throws Exception {
		String phone = newPhone();
		SignUpActivity s = verifiedPhone(phone);
		// The more-info link opens AppInfoActivity; s is still held and used afterwards.
		click(s, R.id.knowmore);
		assertNotNull(awaitScreen(AppInfoActivity.class));
		type(s, R.id.inputpassword, "newpass1");
		// The second field takes the user's name, not a repeated password: the login below returns
		// it as user.name.
		type(s, R.id.inputpasswordagin, "新同事");
		click(s, R.id.gone);
		assertNotNull(awaitScreen(SlidingMenuActivity.class));
		assertEquals(phone, app().getSharedPreferences("userInfo", 0).getString("username", ""));
		// Logging in with the new password shows that the backend stored both the password and the
		// name.
		assertEquals("新同事", login(phone, "newpass1").user.name);
	}

	@Test
	public void registerChecksItsInput() {
		SignUpActivity s = verifiedPhone(newPhone());
		expectToast(text(R.string.password_null), () -> click(s, R.id.gone));
		type(s, R.id.inputpassword, "12345");
		// Five characters fail the length check; six pass on to the name check.
		expectToast(text(R.string.password_minlength), () -> click(s, R.id.gone));
		type(s, R.id.inputpassword, "123456");
		expectToast(text(R.string.username_null), () -> click(s, R.id.gone));
		click(s, R.id.backlogin);
		assertNotNull(awaitScreen(SignInActivity.class));
	}

	/**
	 * Reads the private code field by reflection, the code that the screen compares the typed one
	 * with.
	 */
	static String sentCode(ForgotPasswordActivity f) throws Exception {
		java.lang.reflect.Field code = ForgotPasswordActivity.class.getDeclaredField("code");
		code.setAccessible(true);
		return (String) code.get(f);
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String phone = newPhone();
		signUp(phone, "健忘者");
		SignInActivity signIn = signInScreen();
		click(signIn, R.id.forgotPassword);
		ForgotPasswordActivity f = awaitScreen(ForgotPasswordActivity.class);
		type(f, R.id.phone, phone);
		expectToast("验证码发送成功", () -> click(f, R.id.btn_verify));
		// the code the backend sent by SMS, which the screen keeps to compare
		type(f, R.id.code, sentCode(f));
		type(f, R.id.password, "reset99");
		type(f, R.id.password_again, "reset99");
		expectToast("修改密码成功,返回到登录界面", () -> click(f, R.id.btn_next));
		assertNotNull(awaitScreen(SignInActivity.class));
		assertEquals("健忘者", login(phone, "reset99").user.name);
		// The old password is now expected to be refused by the backend.
		err(l -> {
			Account a = new Account();
			a.account = phone;
			a.password = PASSWORD;
			new AccountNet(ctx()).login(a, l);
		});
	}

	@Test
	public void forgotPasswordChecksItsInput() throws Exception {
		String phone = newPhone();
		signUp(phone, "健忘者");
		SignInActivity signIn = signInScreen();
		click(signIn, R.id.forgotPassword);
		ForgotPasswordActivity f = awaitScreen(ForgotPasswordActivity.class);
		// Each case is checked only after the ones before pass: an empty phone, a five-digit
		// phone, a phone not registered, then a registered one that gets a code.
		expectToast("手机号为空，请输入手机号码", () -> click(f, R.id.btn_verify));
		type(f, R.id.phone, "12345");
		expectToast("手机号码格式错误，请重新输入", () -> click(f, R.id.btn_verify));
		type(f, R.id.phone, newPhone());
		expectToast("该手机号未注册", () -> click(f, R.id.btn_verify));
		type(f, R.id.phone, phone);
		expectToast("验证码发送成功", () -> click(f, R.id.btn_verify));
		expectToast("验证码不能为空，请输入正确的验证码", () -> click(f, R.id.btn_next));
		// A leading x makes the typed code differ from the sent one.
		type(f, R.id.code, "x" + sentCode(f));
		expectToast("验证码错误，请输入正确的验证码", () -> click(f, R.id.btn_next));
		type(f, R.id.code, sentCode(f));
		// Five characters fail the length rule; six pass, and the differing repeat then fails.
		type(f, R.id.password, "12345");
		expectToast("密码必须为长度为6位以上的数字和英文字母组成", () -> click(f, R.id.btn_next));
		type(f, R.id.password, "123456");
		type(f, R.id.password_again, "123457");
		expectToast("两次密码输入不一致，请核对后重新输入", () -> click(f, R.id.btn_next));
		click(f, R.id.btn_back);
		assertNotNull(awaitScreen(SignInActivity.class));
	}

	@Test
	public void logOut() throws Exception {
		// The device id is the token that the backend binds the device to; the same value below
		// checks that it was unbound.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000713");
		savedUser("注销者");
		SlidingMenuActivity main = startApp();
		String token = app().getAuthToken();
		SettingsJobsTest.settings(main);
		// The menu item action_more on the settings screen logs out.
		expectToast(text(R.string.loginout_successed), () -> shadowOf(main).clickMenuItem(R.id.action_more));
		SignInActivity signIn = awaitScreen(SignInActivity.class);
		// After logging out, the main screen finishes, the login status is false and the username
		// stays in its field while the password field is empty.
		assertTrue(main.isFinishing());
		assertFalse(app().getloginStatus());
		assertEquals(phone, ((EditText) signIn.findViewById(R.id.accountname)).getText().toString());
		assertEquals("", ((EditText) signIn.findViewById(R.id.password)).getText().toString());
		// the session is closed and the device unbound on the backend
		err(l -> new UserInfoNet(ctx(), token).New(l));
		Service device = new Service();
		device.token = "860000000000713";
		// Unbinding again gets the not-bound message, so logging out had already unbound the
		// device.
		assertEquals("该设备未绑定",
				err(l -> new ServiceNet(ctx(), login(phone, PASSWORD).token).devicesUnbind(device, l)));
	}

	@Test
	public void backTwiceExits() throws Exception {
		savedUser("退出者");
		SlidingMenuActivity main = startApp();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the toast and leaves the screen open.
		expectToast("再按一次退出程序", () -> main.dispatchKeyEvent(back));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		// The second back finishes the screen, and the empty token shows that the session was
		// dropped.
		assertEquals("", app().getAuthToken());
	}
}
