package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the customer job tests share: customers on the backend, the list's rows, dialogs. */
abstract class CustomerJobs extends JobTestBase {
	protected SlidingMenuActivity main;

	/** A customer stored on the backend for the saved user; fields in pairs (name, value). */
	protected String save(String name, String... fields) throws Exception {
		Customer c = new Customer();
		c.firstName = "";
		c.lastName = name;
		for (int i = 0; i < fields.length; i += 2) {
			Customer.class.getField(fields[i]).set(c, fields[i + 1]);
		}
		return ((Customer) ok(l -> new CustomerNet(ctx(), account.token).insert(c, l))).id;
	}

	@SuppressWarnings("unchecked")
	protected List<Customer> stored() throws Exception {
		return (List<Customer>) ok(l -> new CustomerNet(ctx(), account.token).queryAll(l));
	}

	protected Customer stored(String name) throws Exception {
		for (Customer c : stored()) {
			if (name.equals(c.lastName)) {
				return c;
			}
		}
		return null;
	}

	protected void open() {
		main = startApp();
		await(() -> list().getAdapter() != null);
	}

	/** Taps the customers screen's tab ("列表" 0, "地图" 1). */
	protected void tab(int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
	}

	protected ListView list() {
		return ((PullToRefreshListView) main.findViewById(R.id.lv_customers)).getRefreshableView();
	}

	/** The names on the customer rows shown, top to bottom. */
	protected List<String> rows() {
		List<String> names = new ArrayList<String>();
		ListView list = list();
		for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txv_name);
			if (name != null && name.isShown()) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	protected void assertRows(String... names) {
		await(() -> rows().equals(Arrays.asList(names)));
		assertEquals(Arrays.asList(names), rows());
	}

	/** The row of the named customer (its tappable part). */
	protected View row(String name) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.txv_name);
			if (t != null && name.equals(t.getText().toString())) {
				return list.getChildAt(i).findViewById(R.id.llt_item);
			}
		}
		throw new AssertionError("no row " + name);
	}

	protected TextView rowDays(String name) {
		return (TextView) ((ViewGroup) row(name)).findViewById(R.id.txv_days);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void tap(Dialog dialog, int id) {
		View v = dialog.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
	}

	protected static void more(Activity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_more);
	}

	/** The customers screen's AB-more menu, then one of its items. */
	protected void addMenu(int item) {
		more(main);
		tap(dialog(), item);
	}

	/** The user is back on the main screen after another screen closed. */
	protected void backToMain() {
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
	}

	/** Hands a finished screen's result to the screen that asked for it. */
	protected static void deliver(Activity from, Activity to) {
		assertTrue("not finished", from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Android's geocoder (under the map engine) finds this point for the next address. */
	protected static void geocodes(double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setLatitude(lat);
		a.setLongitude(lng);
		shadowOf(app().getmBMapManager().geocoder).setFromLocation(Arrays.asList(a));
	}

	protected static boolean toastShows(String text) {
		return await(() -> toast() != null && toast().contains(text));
	}

	/** True when a shown text view under root holds the text. */
	protected static boolean showsIn(View root, String text) {
		if (!root.isShown()) {
			return false;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (showsIn(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	protected static String str(int id) {
		return app().getString(id);
	}
}
