/*
 * Robolectric tests of the ways to add a customer: the manual add screen with its input checks and
 * geocoding, the add screen opened with a business card's data, import from a fake contacts
 * provider, and the card scanner screen with its upload service. Each test opens a screen, acts on
 * it, then checks the saved customers through stored() and the messages through toast(). The add
 * screen counts as saved once it is finishing. Contacts stands in for the phone's contacts by
 * registering under the contacts authority, so the import screen reads the rows a test sets.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.NEW.CustomerAddActivity;
import CRM.Android.KASS.NEW.CustomerMkxActivity;
import CRM.Android.KASS.NEW.MKXService;
import CRM.Android.KASS.NEW.SystemContactsActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;
import android.widget.ListView;

import cn.maketion.uploadSdk.MkxActivityCamera;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Adding customers by hand, from the phone's contacts and from business cards. */
public class CustomerAddTest extends CustomerJobs {

	private CustomerAddActivity addScreen() {
		// The first entry of the add menu leads to the manual add screen.
		addMenu(R.id.menudialog_menu1);
		return awaitScreen(CustomerAddActivity.class);
	}

	@Test
	public void addCustomerWithGeocodedAddress() throws Exception {
		savedUser("添加");
		save("王五");
		open();
		assertRows("王五");
		CustomerAddActivity add = addScreen();
		type(add, R.id.ed_name, "李四");
		type(add, R.id.ed_mobile, "13912345678");
		type(add, R.id.ed_email, "li.si@example.com");
		type(add, R.id.ed_company, "四海公司");
		type(add, R.id.ed_address, "上海市南京东路1号");
		// The geocode result is set before saving, and the stored customer gets latitude as
		// coordinate_x and longitude as coordinate_y.
		geocodes(31.24, 121.49);
		more(add);
		// The add screen finishing marks the end of the save.
		assertTrue(await(add::isFinishing));
		backToMain();
		// The new customer is listed above the existing one.
		assertRows("李四", "王五");
		Customer c = stored("李四");
		assertEquals("13912345678", c.mobile);
		assertEquals("li.si@example.com", c.email);
		assertEquals("四海公司", c.company);
		assertEquals("31.24", c.coordinate_x);
		assertEquals("121.49", c.coordinate_y);
	}

	@Test
	public void addScreenChecksItsInput() throws Exception {
		savedUser("校验");
		open();
		CustomerAddActivity add = addScreen();
		// Each save attempt reports only the first failing check, in the order name, then mobile,
		// then email format.
		more(add);
		assertEquals(str(R.string.dialog_empty_name), toast());
		type(add, R.id.ed_name, "李四");
		more(add);
		assertEquals(str(R.string.phone_null), toast());
		type(add, R.id.ed_mobile, "13912345678");
		type(add, R.id.ed_email, "li.si@");
		more(add);
		assertEquals(str(R.string.email_input_error), toast());
		// Adding an extra field with no name gives an error, and adding the same name twice gives
		// the duplicate message.
		click(add, R.id.addother);
		assertEquals(str(R.string.content_cannot_benull), toast());
		type(add, R.id.addothertext, "爱好");
		click(add, R.id.addother);
		type(add, R.id.addothertext, "爱好");
		click(add, R.id.addother);
		assertEquals(str(R.string.otherdouble), toast());
		// No address: asked whether to save without a location; yes saves it.
		type(add, R.id.ed_email, "");
		more(add);
		// With no address, saving shows a dialog and keeps the screen open until its left button
		// confirms.
		assertTrue(showsIn(dialog().getWindow().getDecorView(), str(R.string.add_address_problems)));
		assertFalse(add.isFinishing());
		tap(dialog(), R.id.alertmsg_left);
		assertTrue(await(add::isFinishing));
		Customer c = stored("李四");
		assertNull(c.coordinate_x);
		// The extra field is stored under its name with an empty value.
		assertEquals("", c.other.get("爱好"));
	}

	@Test
	public void aCardsPickedAvatarWaitsForTheSave() throws Exception {
		savedUser("名片头像");
		open();
		CustomerAddActivity add = cardScreen("赵六", null);
		ImageView avatar = (ImageView) add.findViewById(R.id.iv_customer_avatar);
		Drawable before = avatar.getDrawable();
		CustomerHomeJobsTest.pickAvatar(add);
		// The wait ends on either a new picture or the screen closing, so the next assert catches
		// a save started by picking the avatar.
		assertTrue(await(() -> avatar.getDrawable() != before || add.isFinishing()));
		assertFalse("saved before the form was filled in", add.isFinishing());
		assertTrue(stored().isEmpty());
		type(add, R.id.ed_mobile, "13912345678");
		more(add);
		// The card form has no address, so the same confirm dialog must be accepted.
		tap(dialog(), R.id.alertmsg_left);
		assertTrue(await(add::isFinishing));
		Customer c = stored("赵六");
		assertEquals("13912345678", c.mobile);
		// The picked avatar gives the saved customer an image URL.
		assertNotNull(c.image_url);
	}

	@Test
	public void aCardWhoseImageCannotBeFetchedIsSavedWithoutIt() throws Exception {
		savedUser("名片无图");
		open();
		// A card image that cannot be downloaded still lets the save finish, with no image URL
		// stored.
		CustomerAddActivity add = cardScreen("孙七", "http://www.crm-service.example/images/customers/missing.png");
		type(add, R.id.ed_mobile, "13912345678");
		more(add);
		tap(dialog(), R.id.alertmsg_left);
		assertTrue(await(add::isFinishing));
		assertNull(stored("孙七").image_url);
	}

	@Test
	public void anAddressWithACityInsideACityKeepsAllAfterTheFirst() throws Exception {
		savedUser("市中市");
		open();
		CustomerAddActivity add = addScreen();
		type(add, R.id.ed_name, "周八");
		type(add, R.id.ed_mobile, "13912345678");
		// A province, a city and a city inside it: the logged city text stops before the first 市
		// and the search text keeps everything after it, here "江苏省苏州" and "昆山市前进路1号".
		type(add, R.id.ed_address, "江苏省苏州市昆山市前进路1号");
		more(add);
		// Reads the log lines Robolectric captured for the add screen's tag.
		assertTrue(ShadowLog.getLogsForTag("CustomerAddActivity").stream()
				.anyMatch(l -> l.msg.endsWith("city : 江苏省苏州,search : 昆山市前进路1号")));
	}

	/** The add screen as the card list opens a card with this name and image. */
	private static CustomerAddActivity cardScreen(String name, String imageUrl) {
		// The name goes in lastName with an empty firstName, and the intent extras mark it as
		// coming from the card list.
		Customer card = new Customer();
		card.firstName = "";
		card.lastName = name;
		card.image_url = imageUrl;
		Intent intent = new Intent(app(), CustomerAddActivity.class).putExtra("customer", card)
				.putExtra("type", "type_mkx_list").putExtra("uuId", "card-" + name);
		// setup() runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(CustomerAddActivity.class, intent).setup().get();
	}

	/** The phone's contacts, as the contacts provider gives its phone rows (name, number, ...). */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so a test can fill it before the provider is created; it stays set for later
		 * tests in the same run.
		 */
		static String[] rows = {};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (int i = 0; i < rows.length; i += 2) {
				c.addRow(new Object[] { rows[i], rows[i + 1] });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void importPickedContacts() throws Exception {
		// Pairs in provider order, so the first listed contact is 李四.
		Contacts.rows = new String[] { "李四", "13800000002", "张三", "13800000001" };
		// Registered under the contacts authority, so the import screen's contact queries reach
		// this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		savedUser("导入");
		open();
		addMenu(R.id.menudialog_menu2);
		SystemContactsActivity contacts = awaitScreen(SystemContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_systemconstacts);
		assertTrue(await(() -> shows(contacts, "张三") && shows(contacts, "13800000002")));
		// The search "zs" narrows the two contacts to 张三 alone; clearing it brings both back.
		type(contacts, R.id.txt_search, "zs");
		assertTrue(await(() -> list.getAdapter().getCount() == 1 && shows(contacts, "张三") && !shows(contacts, "李四")));
		type(contacts, R.id.txt_search, "");
		assertTrue(await(() -> list.getAdapter().getCount() == 2 && shows(contacts, "李四")));
		// The first row is 李四, so only that contact is imported, with its number.
		list.performItemClick(list.getChildAt(0), 0, 0);
		more(contacts);
		assertTrue(await(contacts::isFinishing));
		backToMain();
		assertRows("李四");
		assertEquals(1, stored().size());
		assertEquals("13800000002", stored("李四").mobile);
	}

	private CustomerMkxActivity cardsScreen() {
		addMenu(R.id.menudialog_menu3);
		CustomerMkxActivity cards = awaitScreen(CustomerMkxActivity.class);
		// The scanner signs in on the first visit; later visits load the (empty) card list.
		assertTrue(await(() -> toast() != null && (toast().contains("验证成功") || toast().contains("还未添加客户名片"))));
		return cards;
	}

	@Test
	public void scanACardTheScannerCannotRead() throws Exception {
		savedUser("扫描");
		open();
		CustomerMkxActivity cards = cardsScreen();
		more(cards);
		// Robolectric records started services without running them, so the test takes the intent
		// and drives MKXService's create and start by hand.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(MKXService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MKXService.class, service).create().startCommand(0, 1);
		Activity camera = awaitScreen(MkxActivityCamera.class);
		// The camera screen asks for a picture; the test answers with RESULT_OK and an empty
		// intent.
		Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
		Thread.sleep(500);
		shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, new Intent());
		assertTrue(toastShows("名片上传成功,正在进行云识别..."));
		assertTrue(toastShows("名片扫描全部完成!"));
		// Both toasts appear, yet the card cannot be read, so no customer is saved.
		assertEquals(0, stored().size());
	}

	@Test
	public void reviewScannedCardsNoneYet() throws Exception {
		savedUser("名片");
		open();
		CustomerMkxActivity cards = cardsScreen();
		// Clears earlier toasts so the check below sees only the refresh's message.
		ShadowToast.reset();
		PullToRefreshListView list = (PullToRefreshListView) cards.findViewById(R.id.lv_customers);
		TeamJobBase.pull(list, true);
		assertTrue(toastShows("获取的数据成功，还未添加客户名片"));
		// Subtracting header and footer views from the adapter count leaves the number of card
		// rows, here none.
		assertEquals(0, list.getRefreshableView().getAdapter().getCount() - list.getRefreshableView().getHeaderViewsCount()
				- list.getRefreshableView().getFooterViewsCount());
	}
}
