package CRM.Android.KASS;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.WelcomeActivity;
import CRM.Android.KASS.http.REST;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.net.NetTestBase;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.Configuration;

import android.app.Activity;
import android.os.Binder;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the job tests: a user of the backend stand-in, the app started from its launcher, and
 * the taps and typing of a user.
 */
@RunWith(AppRunner.class)
public abstract class JobTestBase {
	protected static final String PASSWORD = "secret1";
	protected String phone;
	protected Account account;

	/**
	 * Each test is a fresh install: the app's folders on the storage (the same for every test of the
	 * run, as Configuration fixes them once) start empty, so files named by the test clock's time
	 * don't meet an earlier test's.
	 */
	@Before
	public void freshStorage() throws Exception {
		File root = new File(Configuration.LOCAL_AVATAR_URL).getParentFile();
		if (root.exists()) {
			try (Stream<Path> files = Files.walk(root.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	protected static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** Registers a user on the backend, saved on the device as after an earlier sign-in, guide seen. */
	protected Account savedUser(String name) throws Exception {
		phone = NetTestBase.newPhone();
		account = NetTestBase.signUp(phone, name);
		app().getSharedPreferences("userInfo", 0).edit().putString("username", phone)
				.putString("password", PASSWORD).commit();
		MyApp.setFirst(app(), 1);
		return account;
	}

	/** Makes the users one organization, as the backend's operators do (the stand-in's /admin/organizations). */
	protected static void organization(String name, Account... members) throws Exception {
		JSONArray ids = new JSONArray();
		for (Account member : members) {
			ids.put(member.user.id);
		}
		JSONObject body = new JSONObject().put("name", name).put("users", ids);
		assertEquals(200, REST.post("http://www.crm-service.example/admin/organizations", body.toString())
				.getResponse().getStatusLine().getStatusCode());
	}

	/** Opens the app at its launcher and waits for the main screen. */
	protected static SlidingMenuActivity startApp() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		SlidingMenuActivity main = awaitScreen(SlidingMenuActivity.class);
		assertTrue("no main screen", main != null);
		return main;
	}

	/** Opens the side menu, taps the item of that key, and waits for the fragment it shows under tag. */
	protected static Fragment menu(SlidingMenuActivity main, String key, String tag) {
		main.getSlidingMenu().toggle();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("menu").getView()
				.findViewById(android.R.id.list);
		await(() -> list.isShown());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				break;
			}
		}
		final Fragment[] shown = new Fragment[1];
		await(() -> (shown[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null
				&& shown[0].isVisible());
		return shown[0];
	}

	/** The text of the text view of that id in the screen or view. */
	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The app's string of that id. */
	protected static String text(int id) {
		return app().getString(id);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The phone's SMS service (one SIM), which Robolectric leaves out; ShadowSmsManager records the texts. */
	protected static void smsService() {
		Binder binder = new Binder();
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (p, m, a) -> m.getName().equals("asBinder") ? binder
						: m.getName().equals("getPreferredSmsSubscription") ? 1
								: ReflectionHelpers.defaultValueForType(m.getReturnType().getName())));
	}

	/** The text of the latest toast, the app's own toast view included. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			TextView message = (TextView) toast.getView().findViewById(R.id.message);
			return message == null ? null : message.getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
