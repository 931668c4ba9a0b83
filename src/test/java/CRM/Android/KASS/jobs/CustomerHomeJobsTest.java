/*
 * Robolectric tests for a customer's home page, reached by tapping the customer's row in the list,
 * and for the care menu on it. Each test stores a customer on the backend, starts the app and
 * opens the home page with home. It then drives the edit screen, the avatar picker and cropper,
 * the reminder list or a care item. Outgoing intents are read back with started, and the backend's
 * customer fields and care records are checked last through held and care. Care records come back
 * as "STATUS:body", so a call to 13900000002 is expected as "PHONE:13900000002".
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.jobs.CustomerGroupJobsTest.back;
import static CRM.Android.KASS.jobs.CustomerGroupJobsTest.child;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.CareHistoryActivity;
import CRM.Android.KASS.NEW.CustomerAddActivity;
import CRM.Android.KASS.NEW.LayoutForSelectedActivity;
import CRM.Android.KASS.NEW.SendSMSActivity;
import CRM.Android.KASS.NEW.SendWeixinActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.CustomerSMSNet;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** A customer's home page (list row tap) and its care menu. */
public class CustomerHomeJobsTest extends JobTestBase {

	/**
	 * Stores a customer without a nickname.
	 */
	String customer(String name, String mobile, String weibo) throws Exception {
		return customer(name, mobile, weibo, null);
	}

	String customer(String name, String mobile, String weibo, String nick) throws Exception {
		// firstName is set empty and the name goes into lastName; the tests then look for exactly
		// that text in the list rows and the action bar title.
		Customer c = new Customer();
		c.nick_name = nick;
		c.firstName = "";
		c.lastName = name;
		c.mobile = mobile;
		c.weibo = weibo;
		// Returns the backend's id for the new customer.
		return ((Customer) ok(l -> new CustomerNet(ctx(), account.token).insert(c, l))).id;
	}

	Customer held(String id) {
		try {
			// The checked exception is rethrown as IllegalStateException, so held can be called
			// inside the await conditions and assertions below without declaring a checked
			// exception.
			return (Customer) ok(l -> new CustomerNet(ctx(), account.token).query(id, l));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The care records the backend holds for the customer, as "STATUS:body". */
	@SuppressWarnings("unchecked")
	List<String> care(String id) {
		List<String> l = new ArrayList<String>();
		try {
			// Each record becomes sent_status and body joined by a colon, e.g. a text "王总,新品到了"
			// becomes "SMS:王总,新品到了"; an empty list means nothing was recorded.
			for (CustomerSMS s : (List<CustomerSMS>) ok(c -> new CustomerSMSNet(ctx(), account.token).queryAll(id, c))) {
				l.add(s.sent_status + ":" + s.body);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return l;
	}

	/** Taps the customer's row in the list and waits for the home page to show the customer. */
	static View home(SlidingMenuActivity main, String name) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_customers)).getRefreshableView();
		// One-element arrays carry the found row and fragment out of the await lambdas, which
		// cannot assign local variables.
		View[] row = new View[1];
		// child(list, name) must return a row before it is tapped; otherwise the assertion fails
		// with "no row" and the customer's name.
		assertTrue("no row " + name, await(() -> (row[0] = child(list, name)) != null));
		row[0].findViewById(R.id.llt_item).performClick();
		Fragment[] home = new Fragment[1];
		// The home page counts as open only when the fragment tagged "customerhome" exists and is
		// visible and the action bar title equals the name. Checking the title too keeps a page
		// still showing another customer from passing.
		assertTrue(await(() -> (home[0] = main.getSupportFragmentManager().findFragmentByTag("customerhome")) != null
				&& home[0].isVisible() && name.equals(String.valueOf(main.getSupportActionBar().getTitle()))));
		return home[0].getView();
	}

	static void careItem(View home, int id) {
		home.findViewById(R.id.care).performClick();
		// The care menu (care1) must be shown before one of its items is tapped.
		assertTrue(home.findViewById(R.id.care1).isShown());
		home.findViewById(id).performClick();
	}

	static Intent started() {
		// Takes the next activity intent the app started, or null when none was started; each call
		// consumes one intent, so intents are read in the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void editACustomerAndUploadAnAvatar() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000001", null);
		SlidingMenuActivity main = startApp();
		home(main, "王五").findViewById(R.id.iv_customer).performClick();
		CustomerAddActivity edit = awaitScreen(CustomerAddActivity.class);
		// The edit screen opens filled in with the stored mobile.
		assertEquals("13900000001", ((TextView) edit.findViewById(R.id.ed_mobile)).getText().toString());

		pickAvatar(edit);
		// The upload happens once the crop comes back, before the edit is confirmed; a stored
		// image_url shows it finished.
		assertTrue("avatar not uploaded", await(() -> held(id).image_url != null));

		type(edit, R.id.ed_name, "王五一");
		type(edit, R.id.ed_company, "星光公司");
		shadowOf(edit).clickMenuItem(R.id.action_more);
		// The dialog's left button confirms the edit.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertmsg_left).performClick();
		back(main, edit);
		// The home page title follows the new name.
		assertTrue(await(() -> "王五一".equals(String.valueOf(main.getSupportActionBar().getTitle()))));
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_customer);
		assertTrue("no avatar", await(() -> avatar.getDrawable() != null));
		Customer c = held(id);
		assertEquals("王五一", c.lastName);
		assertEquals("星光公司", c.company);
		assertNotNull(c.image_url);
		// The home menu item leads back to the list, where the renamed row must appear.
		shadowOf(main).clickMenuItem(android.R.id.home);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_customers)).getRefreshableView();
		assertTrue(await(() -> child(list, "王五一") != null));
	}

	/** Taps the customer's avatar, picks a gallery picture and hands back its crop. */
	static void pickAvatar(Activity edit) {
		// Opens the avatar menu and takes its first entry, which must start a pick intent.
		click(edit, R.id.iv_customer_avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.menudialog_menu1).performClick();
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker answers with a content URI, after which the app must start a crop intent
		// asking for an output 170 pixels wide.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(170, crop.getIntExtra("outputX", 0));
		// The crop returns a 170 × 170 solid red bitmap in the "data" extra, matching the
		// requested width.
		Bitmap photo = Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	@Test
	public void anAvatarThatCannotBeStoredIsReportedAsFailed() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000001", null);
		// A plain file is created where the avatar folder goes, so the avatar cannot be stored
		// there; createNewFile returns false when something already stands at that path, which
		// fails the test early.
		File folder = new File(Configuration.LOCAL_CUSTOMER_AVATAR_URL);
		folder.getParentFile().mkdirs();
		assertTrue("a file stands where the avatar folder goes", folder.createNewFile());
		SlidingMenuActivity main = startApp();
		home(main, "王五").findViewById(R.id.iv_customer).performClick();
		pickAvatar(awaitScreen(CustomerAddActivity.class));
		// The failure toast shows and no image_url reaches the backend.
		assertTrue(await(() -> "图片上传失败，请稍后重新尝试".equals(toast())));
		assertNull(held(id).image_url);
	}

	@Test
	public void aReminderSwitchedOnForAKnownBirthdayIsSaved() throws Exception {
		savedUser("销售");
		Customer c = new Customer();
		c.firstName = "";
		c.lastName = "王五";
		c.mobile = "13900000001";
		// The stored birthday is what the reminder switch works from.
		c.birthday = "1990-05-01";
		String id = ((Customer) ok(l -> new CustomerNet(ctx(), account.token).insert(c, l))).id;
		SlidingMenuActivity main = startApp();
		home(main, "王五").findViewById(R.id.iv_customer).performClick();
		CustomerAddActivity edit = awaitScreen(CustomerAddActivity.class);
		click(edit, R.id.notify_switch);
		LayoutForSelectedActivity reminder = awaitScreen(LayoutForSelectedActivity.class);
		ListView options = (ListView) reminder.findViewById(R.id.lv_taskarray);
		// The option list shows one row per entry of CommonValue.ALERT_Birtherday.
		assertTrue(await(() -> options.getChildCount() == CommonValue.ALERT_Birtherday.length));
		// Picks the option at position 2; after saving, the backend holds that position as the
		// string "2" in birthday_remind.
		options.performItemClick(options.getChildAt(2), 2, 2);
		back(edit, reminder);
		shadowOf(edit).clickMenuItem(R.id.action_more);
		ShadowDialog.getLatestDialog().findViewById(R.id.alertmsg_left).performClick();
		// The screen finishes after the confirmation; the birthday itself must come back
		// unchanged.
		assertTrue(await(edit::isFinishing));
		assertEquals("2", held(id).birthday_remind);
		assertEquals("1990-05-01", held(id).birthday);
	}

	@Test
	public void callACustomer() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000002", null);
		View home = home(startApp(), "王五");
		careItem(home, R.id.tv_care_phone);
		Intent call = started();
		// Dialling uses ACTION_CALL with a tel: URI of the mobile; then the care menu closes and a
		// PHONE record with the number is stored.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
		assertTrue(await(() -> !home.findViewById(R.id.care1).isShown()));
		assertTrue(await(() -> care(id).contains("PHONE:13900000002")));
	}

	@Test
	public void withoutANumberNothingIsDialled() throws Exception {
		savedUser("销售");
		String id = customer("王五", null, null);
		View home = home(startApp(), "王五");
		careItem(home, R.id.tv_care_phone);
		// With no mobile no intent starts and no care record is written.
		assertNull(started());
		assertTrue(care(id).isEmpty());
	}

	@Test
	public void textACustomer() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000003", null, "王总");
		smsService();
		careItem(home(startApp(), "王五"), R.id.tv_care_sms);
		SendSMSActivity sms = awaitScreen(SendSMSActivity.class);
		assertTrue(shows(sms, "13900000003"));
		EditText text = (EditText) sms.findViewById(R.id.et_content);
		// The message field starts with the customer's nickname and a comma, and appended text
		// follows it.
		assertEquals("王总,", text.getText().toString());
		text.append("新品到了");
		shadowOf(sms).clickMenuItem(R.id.action_more);
		// The shadow SmsManager records what was sent: the mobile as destination and the whole
		// field text as body.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000003", sent.getDestinationAddress());
		assertEquals("王总,新品到了", sent.getText());
		// Sending closes the screen, and an SMS record with the same text is stored.
		assertTrue(sms.isFinishing());
		assertTrue(await(() -> care(id).contains("SMS:王总,新品到了")));
	}

	@Test
	public void aMalformedMobileIsRefused() throws Exception {
		savedUser("销售");
		customer("王五", "12345", null);
		smsService();
		careItem(home(startApp(), "王五"), R.id.tv_care_sms);
		SendSMSActivity sms = awaitScreen(SendSMSActivity.class);
		type(sms, R.id.et_content, "你好");
		shadowOf(sms).clickMenuItem(R.id.action_more);
		// A mobile such as "12345" is refused with a toast, and no text is sent.
		assertEquals("手机号码格式错误", toast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void messageACustomerOnWeChat() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000004", null);
		careItem(home(startApp(), "王五"), R.id.tv_care_weixin);
		SendWeixinActivity wx = awaitScreen(SendWeixinActivity.class);
		assertTrue(shows(wx, "王五"));
		type(wx, R.id.et_content, "周末见");
		shadowOf(wx).clickMenuItem(R.id.action_more);
		// Sending closes the screen; the stored record holds only the typed text, with no nickname
		// prefix.
		assertTrue(wx.isFinishing());
		assertTrue(await(() -> care(id).contains("WEIXIN:周末见")));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000004", null);
		careItem(home(startApp(), "王五"), R.id.tv_care_weixin);
		SendWeixinActivity wx = awaitScreen(SendWeixinActivity.class);
		// Text of only spaces counts as empty: the screen stays open and nothing is recorded.
		type(wx, R.id.et_content, "  ");
		shadowOf(wx).clickMenuItem(R.id.action_more);
		assertFalse(wx.isFinishing());
		assertTrue(care(id).isEmpty());
	}

	@Test
	public void openTheCustomersWeibo() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000005", "wangwu88");
		careItem(home(startApp(), "王五"), R.id.tv_care_weibo);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent targets a profile address built from the stored weibo handle, and a
		// WEIBO record holds the handle.
		assertEquals("http://m.weibo.cn/u/wangwu88", view.getDataString());
		assertTrue(await(() -> care(id).contains("WEIBO:wangwu88")));
	}

	@Test
	public void withoutWeiboTheUserIsTold() throws Exception {
		savedUser("销售");
		customer("王五", "13900000006", null);
		careItem(home(startApp(), "王五"), R.id.tv_care_weibo);
		// Without a weibo handle a toast explains it and no intent starts.
		assertEquals("该客户没有微博", toast());
		assertNull(started());
	}

	@Test
	public void viewTheCareHistory() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000007", null);
		CustomerSMSNet net = new CustomerSMSNet(ctx(), account.token);
		for (String[] r : new String[][] { { "PHONE", "13900000007" }, { "SMS", "生日快乐" } }) {
			CustomerSMS s = new CustomerSMS();
			// Records are inserted directly through CustomerSMSNet, with id and customer_id both
			// set to the customer's id and the current time as sent_time.
			s.id = id;
			s.customer_id = id;
			s.sent_status = r[0];
			s.body = r[1];
			s.sent_time = Util.DateTimeToString(Util.getSystemDateTime());
			ok(l -> net.insert(s, l));
		}
		careItem(home(startApp(), "王五"), R.id.tv_care_history);
		CareHistoryActivity history = awaitScreen(CareHistoryActivity.class);
		// The history shows the PHONE record as a fixed phrase and the SMS record by its body.
		assertTrue(await(() -> shows(history, "通过电话联系客户") && shows(history, "生日快乐")));
	}

	@Test
	public void releaseACustomerToTheSharedPool() throws Exception {
		savedUser("销售");
		String id = customer("王五", "13900000008", null);
		View home = home(startApp(), "王五");
		home.findViewById(R.id.cards).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		// The card dialog opened from cards shows the stored mobile.
		assertEquals("13900000008", ((TextView) card.findViewById(R.id.customer_phone)).getText().toString());
		card.findViewById(R.id.locationbtn).performClick();
		// The card's locationbtn releases the customer to the pool: a toast confirms it and the
		// card closes.
		assertTrue(await(() -> "客户已放入公海".equals(toast())));
		assertFalse(card.isShowing());
		IndexNet net = new IndexNet(ctx(), account.token);
		@SuppressWarnings("unchecked")
		Customer pooled = ((List<Customer>) ok(l -> net.allCustomerSea(null, l))).stream()
				.filter(s -> id.equals(s.getCustomer().id)).findFirst().orElse(null);
		assertNotNull("not in the pool", pooled);
		ok(l -> net.deleteSeaCustomer(pooled.id, l)); // the pool is shared by every test user
	}
}
