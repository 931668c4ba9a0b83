/*
 * Drives customer screens that are opened directly with their extras rather than reached through
 * the app. Each test creates data on the server through the net classes, opens an activity with
 * open, acts on its views or menu, and then checks both the fields shown and what the server
 * stores. customer() must run first, because it sets the id that stored() and records() query.
 * returnTo hands a child screen's result back to the screen that started it for result, which is
 * how the detail test sees its edit applied.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.next;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.CustomerAddActivity;
import CRM.Android.KASS.NEW.CustomerBirthdayAlterSetActivity;
import CRM.Android.KASS.NEW.CustomerHomePageActivity;
import CRM.Android.KASS.NEW.CustomerInfoDetailActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.CustomerSMSNet;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.simonvt.timepicker.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The customer screens that nothing in the app starts, started by the host with their extras. */
public class CustomerScreensTest extends JobTestBase {
	/**
	 * Server id of the customer that customer() inserted. It stays null until customer() runs, and
	 * stored() and records() both query by it.
	 */
	String id;

	/** A saved user with a customer, the app started; returns the customer as the app reads it. */
	Customer customer() throws Exception {
		savedUser("陈销售");
		Customer c = new Customer();
		c.firstName = "";
		c.lastName = "王五";
		c.mobile = "13900000001";
		c.phone = "010-6666";
		c.company = "五金店";
		// The insert returns the created customer, and only its id is kept. The customer is
		// inserted before startApp, and the test then works with the copy the server returns
		// through stored().
		id = ((Customer) ok(l -> new CustomerNet(ctx(), account.token).insert(c, l))).id;
		startApp();
		return stored();
	}

	Customer stored() throws Exception {
		// Fetches the customer by id again from the server, so checks see the saved fields and not
		// only what a screen shows.
		return (Customer) ok(l -> new CustomerNet(ctx(), account.token).query(id, l));
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// Points the intent at c, then runs Robolectric's setup lifecycle and returns the live
		// activity. The extras in i are what the activity reads when it is created.
		return Robolectric.buildActivity(c, i.setClass(app(), c)).setup().get();
	}

	/** The screen the activity started, launched; its result is handed back to the activity. */
	static void returnTo(Activity from, Activity to) {
		// getNextStartedActivityForResult removes the request from the queue. For that reason the
		// detail test only peeks at it first, leaving it in place for this call.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		// Passes the child's result code and data back with the original request intent, so the
		// parent receives them as the answer to its own request.
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** CustomerAddActivity (edit mode) with a new company, saved without an address. */
	static CustomerAddActivity editCompany(String company) {
		// next() takes the screen the app moved to, here the edit screen that the detail menu
		// started.
		CustomerAddActivity edit = (CustomerAddActivity) next();
		((TextView) edit.findViewById(R.id.ed_company)).setText(company);
		shadowOf(edit).clickMenuItem(R.id.action_more);
		// The save item asks through a dialog. Its left button saves without an address and lets
		// the screen finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertmsg_left).performClick();
		// Waiting for finish ensures the result is set before returnTo reads it.
		assertTrue(await(edit::isFinishing));
		return edit;
	}

	@Test
	public void detailShowsTheCustomerAndEditsIt() throws Exception {
		CustomerInfoDetailActivity detail = open(CustomerInfoDetailActivity.class,
				new Intent().putExtra("Customer", customer()));
		assertEquals("王五", text(detail, R.id.ed_name));
		assertEquals("13900000001", text(detail, R.id.ed_mobile));
		assertEquals("五金店", text(detail, R.id.ed_company));
		// The detail screen shows the company read-only, so the change has to go through the add
		// screen in edit mode.
		assertFalse(detail.findViewById(R.id.ed_company).isEnabled());

		shadowOf(detail).clickMenuItem(R.id.action_more);
		// Peeking leaves the request queued, so editCompany and returnTo can still take it
		// afterwards.
		Intent started = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals("type_customer_home", started.getStringExtra("type"));
		CustomerAddActivity edit = editCompany("新五金店");
		returnTo(detail, edit);
		assertEquals("新五金店", text(detail, R.id.ed_company));
		// Checking the server as well as the screen proves the change was saved and not only
		// displayed.
		assertEquals("新五金店", stored().company);
	}

	@Test
	public void homePageShowsTheCustomerAndCallsThem() throws Exception {
		customer();
		// Only the customerID extra is passed, so the screen loads the rest itself. That is why
		// the phone text is awaited.
		CustomerHomePageActivity home = open(CustomerHomePageActivity.class, new Intent().putExtra("customerID", id));
		assertTrue(await(() -> "13900000001".equals(text(home, R.id.phonetext))));
		assertEquals("王五", home.getSupportActionBar().getTitle().toString());
		// A newly created customer has no orders.
		assertEquals("0", text(home, R.id.customer_order_num));

		click(home, R.id.care);
		assertTrue(home.findViewById(R.id.care1).isShown());
		// The care panel opened above dials the phone field, not the mobile field, as the tel:
		// data checked below shows.
		click(home, R.id.tv_care_phone);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-6666", call.getDataString());
		// Dialing also leaves a record on the server with status PHONE, which records() reads
		// back.
		assertTrue(await(() -> records().contains("PHONE")));
	}

	/**
	 * Joins each stored record's sent_status and body, ending each with a space, for example
	 * "PHONE..." and so on, so that callers can test with contains.
	 */
	String records() {
		try {
			StringBuilder s = new StringBuilder();
			for (Object o : (List<?>) ok(l -> new CustomerSMSNet(ctx(), account.token).queryAll(id, l))) {
				s.append(((CustomerSMS) o).sent_status).append(((CustomerSMS) o).body).append(' ');
			}
			return s.toString();
		} catch (Exception e) {
			// Wrapping the checked exception lets records() run inside the await lambda.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void birthdayAlertTimeAndLeadDays() throws Exception {
		savedUser("陈销售");
		startApp();
		// The screen needs no extras. The pickers are set to 8:30 and the weekly repeat before
		// saving.
		CustomerBirthdayAlterSetActivity set = open(CustomerBirthdayAlterSetActivity.class, new Intent());
		((TimePicker) set.findViewById(R.id.dp_birthday)).setCurrentHour(8);
		((TimePicker) set.findViewById(R.id.dp_birthday)).setCurrentMinute(30);
		((RadioGroup) set.findViewById(R.id.rgp_repeat)).check(R.id.rbtn_week);
		assertTrue(set.isMoreItemVisible());
		shadowOf(set).clickMenuItem(R.id.action_more);
		Intent result = shadowOf(set).getResultIntent();
		assertEquals(1, shadowOf(set).getResultCode());
		// A weekly repeat is stored as 7. Because getIntExtra defaults to 0, a missing extra fails
		// this check.
		assertEquals(7, result.getIntExtra("birthday_alert_schedule", 0));
		Date time = (Date) result.getSerializableExtra("birthday_alert_time");
		// Only the hour and minute of the Date are checked, not its day.
		assertEquals(8, time.getHours());
		assertEquals(30, time.getMinutes());
	}
}
