/*
 * Starts the settings and feedback activities directly once the app is running, saves each through
 * its action_more item, and checks the toast and that the screen closes. The log-out test also
 * checks the device and the backend: the saved password is emptied, the login flag is cleared and
 * a request with the old token fails.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.next;
import static CRM.Android.KASS.jobs.CustomerScreensTest.open;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.err;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.FeedbackActivity;
import CRM.Android.KASS.NEW.SettingsActivity;
import CRM.Android.KASS.NEW.SignInActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.net.UserInfoNet;

import android.content.Intent;

import org.junit.Test;

/** SettingsActivity and FeedbackActivity, which nothing in the app starts, started by the host. */
public class SettingsScreensTest extends JobTestBase {

	@Test
	public void logOut() throws Exception {
		savedUser("林用户");
		startApp();
		SettingsActivity settings = open(SettingsActivity.class, new Intent());
		// The token is read before logging out, so the backend call at the end can show that it no
		// longer works.
		String token = account.token;
		shadowOf(settings).clickMenuItem(R.id.action_more);
		assertTrue(await(() -> settings.getString(R.string.loginout_successed).equals(toast())));
		assertEquals(SignInActivity.class, next().getClass());
		assertTrue(settings.isFinishing());
		// The password must be an empty string rather than a removed key, since the null default
		// would fail this check.
		assertEquals("", app().getSharedPreferences("userInfo", 0).getString("password", null));
		assertFalse(app().getloginStatus());
		err(l -> new UserInfoNet(ctx(), token).New(l));
	}

	@Test
	public void sendFeedback() throws Exception {
		savedUser("林用户");
		startApp();
		FeedbackActivity feedback = open(FeedbackActivity.class, new Intent());
		// Padded text with surrounding spaces is still expected to send.
		type(feedback, R.id.txt_content, "  希望增加导出功能 ");
		shadowOf(feedback).clickMenuItem(R.id.action_more);
		assertTrue(await(() -> feedback.getString(R.string.send_successed).equals(toast())));
		assertTrue(feedback.isFinishing());
	}
}
