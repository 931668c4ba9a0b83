/*
 * Runs the app's main frame. One test opens every menu entry and checks the fragment each one
 * shows, then checks that main rebuilt with no account returns to the welcome screen. The other
 * test sets a device id, lets the app start its push service, publishes a message to the user's
 * channel and follows it to the app's team alert counter and the team icon in the menu. publish
 * posts straight to the push server and returns its client count, which is retried through await
 * until the message is received.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.FayeService;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.WelcomeActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Service;
import CRM.Android.KASS.net.ServiceNet;
import CRM.Android.KASS.slidemenu.CustomersManagerFragmentNEW;
import CRM.Android.KASS.slidemenu.GroupFragment;
import CRM.Android.KASS.slidemenu.MenuFragment;
import CRM.Android.KASS.slidemenu.NewPageFragment;
import CRM.Android.KASS.slidemenu.OrdersManagerFragment;
import CRM.Android.KASS.slidemenu.ProductManagerFragment;
import CRM.Android.KASS.slidemenu.ReportFragment;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.slidemenu.TasksManagerFragment;
import CRM.Android.KASS.slidemenu.UserInfoFragement;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The main frame: its menu switches sections, and a push reaches the team icon. */
public class MainMenuJobsTest extends JobTestBase {

	@Test
	public void menuSwitchesSections() throws Exception {
		savedUser("菜单用户");
		SlidingMenuActivity main = startApp();
		// The customer section is the one shown on start.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("customer") instanceof CustomersManagerFragmentNEW);
		// The user's name appearing means the account data has loaded.
		assertTrue(await(() -> shows(main, "菜单用户")));
		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("menu");
		// not a manager (position "1"): the report category is gone
		assertNull(menu.findPreference("rbtn_order_report"));
		// Each row holds the menu preference key, the fragment tag and the class that tag must
		// resolve to. Customer comes last, which leaves the frame on its start section.
		Object[][] items = { { "rbtn_personalpage", "personalpage", UserInfoFragement.class },
				{ "rbtn_newspage", "newspage", NewPageFragment.class }, { "rbtn_order", "order", OrdersManagerFragment.class },
				{ "rbtn_report", "report", ReportFragment.class }, { "rbtn_task", "task", TasksManagerFragment.class },
				{ "rbtn_team", "team", GroupFragment.class }, { "rbtn_product", "product", ProductManagerFragment.class },
				{ "rbtn_customer", "customer", CustomersManagerFragmentNEW.class } };
		for (Object[] item : items) {
			// The tag serves as the assertion message, so a failure names the entry.
			assertTrue(item[1] + "", ((Class<?>) item[2]).isInstance(menu(main, (String) item[0], (String) item[1])));
		}

		// Main brought back with no signed-in account starts over at the launcher.
		app().setAccount(null);
		// Only create runs on the rebuilt main, with the account already cleared.
		Robolectric.buildActivity(SlidingMenuActivity.class).create();
		assertNotNull(awaitScreen(WelcomeActivity.class));
	}

	/**
	 * Posts channel and data as JSON and returns the reply's clients count. data is parsed with
	 * JSONObject, so it must be a JSON object string. Exceptions become unchecked so that the call
	 * can sit in an await lambda.
	 */
	static int publish(String channel, String data) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://push.crm-service.example:9292/publish").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(new JSONObject().put("channel", channel).put("data", new JSONObject(data)).toString()
						.getBytes(StandardCharsets.UTF_8));
			}
			// clients counts the subscribers that took the message, so 0 means the service has not
			// subscribed yet.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("clients");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void deviceBoundPushReachesTheTeamIcon() throws Exception {
		String imei = "860000000000313";
		// The app reads this device id from the telephony service. The same value serves later as
		// the token to unbind.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		savedUser("推送用户");
		SlidingMenuActivity main = startApp();
		final Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it took, since getNextStartedService removes
		// it from the queue.
		assertTrue(await(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null));
		assertEquals(FayeService.class.getName(), started[0].getComponent().getClassName());
		// Robolectric does not create started services on its own. The test builds the service
		// from this same intent and passes start id 1.
		assertTrue(MyApp.getServer().isAuth());

		// the host creates the service the app started
		ServiceController<FayeService> service = Robolectric.buildService(FayeService.class, started[0]).create()
				.startCommand(0, 1);
		// The count before the push lets the later wait require it to rise.
		int before = app().getteam_alter();
		assertTrue(await(() -> publish("/users/" + account.user.id, "{\"type\":\"group\",\"message\":\"新成员加入\"}") > 0));
		assertTrue(await(() -> app().getteam_alter() > before));

		main.getSlidingMenu().toggle();
		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("menu");
		// Drawables are compared by constant state, which separately loaded copies of one resource
		// share.
		Object alert = main.getResources().getDrawable(R.drawable.rbtn_menu_team_alter).getConstantState();
		assertTrue(await(() -> alert.equals(menu.getRbtn_team().iconimg.getDrawable().getConstantState())));
		main.getSlidingMenu().toggle();
		// Advances the main looper a second so the menu finishes closing before the team entry is
		// picked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		menu(main, "rbtn_team", "team");
		assertEquals(1, app().getteam_alter());
		service.destroy();

		// the device was bound to this user on the backend
		Service device = new Service();
		device.token = imei;
		// Unbinding with the device id as token succeeds, which shows the app had bound this
		// device to the user.
		assertEquals("删除成功", ok(l -> new ServiceNet(ctx(), app().getAuthToken()).devicesUnbind(device, l)));
	}
}
