/*
 * Checks what the manifest's application does when it is created: it stores the installed version
 * code, clears is_first, makes isFirst(1) false and fetches the order statuses.
 */
package CRM.Android.KASS.NEW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import CRM.Android.KASS.AppDriver;
import CRM.Android.KASS.AppRunner;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class MyAppTest {

	@Test
	public void theManifestsApplicationStartsAndRecordsTheFirstRun() throws Exception {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// With -1 as the default, this fails if no version code was stored at all.
		assertEquals(versionCode, prefs.getLong("lastRunVersionCode", -1));
		assertFalse(prefs.getBoolean("is_first", true));
		assertFalse(MyApp.isFirst(app, 1));
		// The order statuses come from the backend's config, fetched at start.
		assertTrue(AppDriver.await(() -> !app.getCategoryConfig("order").isEmpty()));
	}
}
