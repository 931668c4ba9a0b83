package CRM.Android.KASS;

import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.net.NetTestBase.newCustomer;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.SignInActivity;
import CRM.Android.KASS.NEW.WelcomeActivity;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class StartTest {

	@Test
	public void aSavedUserArrivesAtTheirCustomerList() throws Exception {
		String phone = newPhone();
		newCustomer(signUp(phone, "老用户").token, "王五");
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("userInfo", 0).edit().putString("username", phone)
				.putString("password", "secret1").commit();
		MyApp.setFirst(app, 1);

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		SlidingMenuActivity main = awaitScreen(SlidingMenuActivity.class);
		assertTrue(AppDriver.await(() -> AppDriver.shows(main, "王五")));
	}

	@Test
	public void withoutSavedCredentialsTheStartEndsAtSignIn() throws Exception {
		MyApp.setFirst(RuntimeEnvironment.getApplication(), 1);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertNotNull(awaitScreen(SignInActivity.class));
	}
}
