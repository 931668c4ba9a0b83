package CRM.Android.KASS;

import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.screenshot;

import CRM.Android.KASS.GuidePage.GuidepageActivity;
import CRM.Android.KASS.NEW.SignInActivity;
import CRM.Android.KASS.NEW.SignUpActivity;
import CRM.Android.KASS.NEW.SignUpVerifyActivity;
import CRM.Android.KASS.NEW.WelcomeActivity;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its host: launches the manifest's launcher activity and
 * goes on as a new user does (the guide, sign-up with the phone code, then the main screen),
 * saving each screen it reaches as target/screens/*.png. Run by stubs/start.sh.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		screenshot(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), "1-welcome");
		GuidepageActivity guide = awaitScreen(GuidepageActivity.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vPager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		AppDriver.await(() -> guide.findViewById(R.id.startBtn) != null);
		screenshot(guide, "2-guide");
		guide.findViewById(R.id.startBtn).performClick();

		SignInActivity signIn = awaitScreen(SignInActivity.class);
		screenshot(signIn, "3-signin");
		signIn.findViewById(R.id.sigin).performClick();

		SignUpVerifyActivity verify = awaitScreen(SignUpVerifyActivity.class);
		String phone = "139" + String.format("%08d", System.currentTimeMillis() % 100000000L);
		((EditText) verify.findViewById(R.id.inputaccount)).setText(phone);
		verify.findViewById(R.id.btn_verify).performClick();
		// The code that the backend sends by SMS: the screen keeps it beside the phone number.
		AppDriver.await(() -> verify.getCode() != null);
		((EditText) verify.findViewById(R.id.inputverify)).setText(verify.getCode().split(",")[1]);
		screenshot(verify, "4-signup-verify");
		verify.findViewById(R.id.btn_next).performClick();

		SignUpActivity signUp = awaitScreen(SignUpActivity.class);
		((EditText) signUp.findViewById(R.id.inputpassword)).setText("start123");
		((EditText) signUp.findViewById(R.id.inputpasswordagin)).setText("新用户");
		screenshot(signUp, "5-signup");
		signUp.findViewById(R.id.gone).performClick();

		SlidingMenuActivity main = awaitScreen(SlidingMenuActivity.class);
		AppDriver.await(() -> false == main.isFinishing());
		screenshot(main, "6-main");
	}
}
