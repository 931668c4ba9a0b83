/*
 * Robolectric tests that drive the app's order screens end to end. Each test seeds a user, a
 * customer, and orders or products through the net classes, then opens the sliding menu's orders
 * page. It taps, drags, types and picks through the UI, and checks both what the screens show and
 * what the server stores afterwards. The static helpers walk view trees and feed touch events;
 * ProductsTest reuses several of them. The fields main, list and customerId are set per test, and
 * seed must run before order, because order reads customerId.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.newCustomer;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.CustomerBrowseActivity;
import CRM.Android.KASS.NEW.DateTimePickerVpiDialog;
import CRM.Android.KASS.NEW.LayoutForInputActivity;
import CRM.Android.KASS.NEW.NoteManagerActivity;
import CRM.Android.KASS.NEW.OrderAddActivity;
import CRM.Android.KASS.NEW.OrderAddProductActivity;
import CRM.Android.KASS.NEW.TaskLayoutActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.net.ProductNet;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.slidemenu.OrderViewFragment;
import CRM.Android.KASS.slidemenu.OrdersManagerFragment;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.Util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A phone's width, so that the action bar shows its search and sort icons. */
@Config(qualifiers = "w360dp-h640dp")
public class OrdersTest extends JobTestBase {
	/**
	 * The running app's main activity, set by openOrders or by a test that starts the app itself.
	 */
	SlidingMenuActivity main;
	/**
	 * The orders fragment under test; openOrders takes it from the menu, while
	 * ordersOfACustomerFromTheirPage sets it to the fragment tagged customerorder.
	 */
	OrdersManagerFragment list;
	/**
	 * Customer that order() attaches new orders to; seed sets it, and a test may swap it to seed
	 * orders of a second customer.
	 */
	String customerId;

	/** Each test is a new start of the app: no order view is left over from the one before. */
	@After
	public void noOrderViewLeft() {
		// The field is static, so a view opened in one test would otherwise stay reachable through
		// getInstansce in the next test.
		OrderViewFragment.fragment = null;
	}

	/**
	 * A fresh OrderNet on the current account's token; account must be set before the first call.
	 */
	OrderNet net() {
		return new OrderNet(ctx(), account.token);
	}

	/** An order of the customer, made through the app's net classes as OrderAddActivity sends it. */
	String order(String title, String price, String status) throws Exception {
		Order o = new Order();
		o.order_title = title;
		o.price = price;
		o.status = status;
		o.is_share = "1";
		o.customer_id = customerId;
		// The creation time is formatted by the app's own Util, so the server receives the format
		// the app itself sends.
		o.order_created = Util.DateTimeToString(Util.getSystemDateTime());
		OrderNet net = net();
		// ok runs the call with a listener l and returns what that listener delivers; here the
		// server's id of the new order, which tests use to read it back.
		return ((Order) ok(l -> net.insert(o, l))).id;
	}

	/**
	 * Adds a personal product with only a name and price and returns its server id; order products
	 * refer to it by this id.
	 */
	String product(String name, String price) throws Exception {
		Product p = new Product();
		p.name = name;
		p.price = price;
		ProductNet net = new ProductNet(ctx(), account.token);
		return ((Product) ok(l -> net.insertPersonProduct(p, l))).id;
	}

	/**
	 * Reads one order back from the server, so assertions check what was saved rather than what a
	 * screen shows.
	 */
	Order stored(String id) throws Exception {
		OrderNet net = net();
		return (Order) ok(l -> net.query_V4(id, l));
	}

	void seed() throws Exception {
		// Signs in a saved user, whose token then backs every net call, and creates the customer
		// that seeded orders belong to.
		savedUser("订单员");
		customerId = newCustomer(account.token, "王五");
	}

	/** Menu › orders; on the first visit the guide is swiped away. */
	void openOrders() {
		main = startApp();
		list = (OrdersManagerFragment) menu(main, "rbtn_order", "order");
		// The guide overlay covers the list on the first visit and must be swiped away before rows
		// can be reached.
		View guide = list.getView().findViewById(R.id.order_guide);
		assertTrue(guide.isShown());
		drag(guide, 50, 100, 250, 110);
		assertFalse(guide.isShown());
	}

	/**
	 * Sends a down, five evenly spaced moves 20 ms apart, and an up at 120 ms. For example, from
	 * (50,100) to (250,110) the moves land at x 90, 130, 170, 210, 250 and y 102 to 110. Like the
	 * other actions here, it ends with a trivially true await before callers check the effect.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5,
					y0 + (y1 - y0) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		await(() -> true);
	}

	/** The shown text view holding the text, under root. */
	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Taps (or long-presses) the nearest view that listens, around the shown text. */
	static void tap(Activity a, String text, boolean longPress) {
		// Fails with the text in the message when nothing on screen shows it.
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("not shown: " + text, v);
		// Climbs from the label to the nearest ancestor that has the listener, since rows and
		// table cells usually carry the listener rather than their label.
		while (!(longPress ? v.hasOnLongClickListeners() : v.hasOnClickListeners()))
			v = (View) v.getParent();
		if (longPress)
			v.performLongClick();
		else
			v.performClick();
		await(() -> true);
	}

	/** The screen closes: its result goes back to the one that started it. */
	static void close(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		await(() -> true);
	}

	/**
	 * Clicks the action_more item, which the tests use both to open an add screen from a list and
	 * to save or confirm on add, edit, input and picker screens.
	 */
	static void more(Activity a) {
		shadowOf(a).clickMenuItem(R.id.action_more);
		await(() -> true);
	}

	/**
	 * Waits for an adapter and laid-out rows, then clicks the first on-screen row that shows the
	 * text. The position passed is the first visible position plus the child index, because
	 * children hold only the rows on screen. Rows scrolled out of view are not found and raise the
	 * AssertionError.
	 */
	static void pick(ListView lv, String text) {
		await(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), text) != null) {
				lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
				await(() -> true);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/** The date and time picker: the user sets the day on its first page and the time on its second. */
	static void pickTime(Activity parent, int y, int m, int d, int h, int min) {
		DateTimePickerVpiDialog dialog = awaitScreen(DateTimePickerVpiDialog.class);
		View root = dialog.getWindow().getDecorView();
		// Both pickers are looked up inside the dialog's tree and are awaited, because they may
		// not exist yet when the screen starts.
		await(() -> first(root, DatePicker.class) != null && first(root, TimePicker.class) != null);
		first(root, DatePicker.class).updateDate(y, m - 1, d);
		first(root, TimePicker.class).setHour(h);
		first(root, TimePicker.class).setMinute(min);
		click(dialog, R.id.datetimepicker_ok);
		close(dialog, parent);
	}

	/** Taps the action bar's search icon; the search box opens there. */
	static SearchView search(Activity a) {
		// The icon has no text of its own and is found by its content description, which is the
		// app's action_bar_search string.
		View root = a.getWindow().getDecorView();
		await(() -> described(root, a.getString(R.string.action_bar_search)) != null);
		described(root, a.getString(R.string.action_bar_search)).performClick();
		// The SearchView only exists in the tree after the icon is tapped, hence the second wait.
		await(() -> first(root, SearchView.class) != null);
		return first(root, SearchView.class);
	}

	/**
	 * Same depth-first walk as find, but it matches a shown view whose content description equals
	 * the text exactly.
	 */
	static View described(View v, String text) {
		if (v.isShown() && text.equals(v.getContentDescription()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = described(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Ticks a product of the picker by tapping its row. */
	static void tick(ListView lv, String name) {
		await(() -> lv.getChildCount() > 0);
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), name) != null) {
				// Clicks the row's item child rather than issuing an item click on the list, since
				// the picker ticks a product through that child.
				lv.getChildAt(i).findViewById(R.id.item).performClick();
				await(() -> true);
				return;
			}
		throw new AssertionError("no product " + name);
	}

	@SuppressWarnings("unchecked")
	static <T> T first(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = first(((ViewGroup) v).getChildAt(i), type);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void browseGroupedByStatusWithTotalsAndPullToRefresh() throws Exception {
		seed();
		order("净水器大单", "300", "0");
		order("空调", "120.5", "3");
		openOrders();
		// Orders load asynchronously, so the list is awaited before the status headers and totals
		// are checked.
		assertTrue(await(() -> shows(main, "净水器大单") && shows(main, "空调")));
		assertTrue(shows(main, "初步接洽") && shows(main, "谈判签约"));
		// 300 + 120.5 = 420.5; both orders were created now, so the month total matches the
		// overall total.
		assertEquals("¥420.5", list.txv_total.getText().toString());
		assertEquals("¥420.5", list.txv_month.getText().toString());

		order("热水器", "80", "1");
		// A downward drag from the top of the list is the pull-to-refresh gesture that reloads the
		// order placed after the first load.
		drag(list.listView, 100, 5, 100, 400);
		assertTrue(await(() -> shows(main, "热水器") && shows(main, "需求确认")));
		// 420.5 + 80 = 500.5 once the third order is loaded.
		assertEquals("¥500.5", list.txv_total.getText().toString());
		// The customer's name must show on the rows, and not as the literal string nullnull.
		assertTrue(shows(main, "王五") && !shows(main, "nullnull"));
	}

	@Test
	public void searchNarrowsTheListByTitle() throws Exception {
		seed();
		order("净水器大单", "300", "0");
		order("空调", "120.5", "3");
		openOrders();
		assertTrue(await(() -> shows(main, "净水器大单")));
		SearchView search = search(main);
		// Passing false filters on the query text without submitting it; an empty query brings
		// back every order.
		search.setQuery("空调", false);
		assertTrue(await(() -> shows(main, "空调") && !shows(main, "净水器大单")));
		search.setQuery("", false);
		assertTrue(await(() -> shows(main, "空调") && shows(main, "净水器大单")));
	}

	@Test
	public void filterByStatusReloadsWithTheChosenStatuses() throws Exception {
		seed();
		order("净水器大单", "300", "0");
		order("空调", "120.5", "3");
		order("旧单", "50", "5");
		openOrders();
		// statuses 0-3 are chosen at first: the after-sale order is not listed
		assertTrue(await(() -> shows(main, "净水器大单") && shows(main, "空调")));
		assertFalse(shows(main, "旧单"));
		shadowOf(main).clickMenuItem(R.id.action_sort);
		ListView statuses = (ListView) main.findViewById(R.id.lv_taskarray);
		// Tapping a status toggles it: 初步接洽 is turned off and 售后 is turned on. The reload then
		// shows the status-5 order and drops the status-0 one, while status 3 stays listed.
		pick(statuses, "初步接洽");
		pick(statuses, "售后");
		click(main, R.id.btn_done);
		assertTrue(await(() -> shows(main, "旧单") && !shows(main, "净水器大单")));
		assertTrue(shows(main, "空调"));
	}

	@Test
	public void createAnOrderWithProducts() throws Exception {
		seed();
		product("滤芯", "25");
		openOrders();
		more(main);
		// The add screen is opened from the list's more action.
		OrderAddActivity add = awaitScreen(OrderAddActivity.class);
		click(add, R.id.tr_customer);
		CustomerBrowseActivity browse = awaitScreen(CustomerBrowseActivity.class);
		pick((ListView) browse.findViewById(R.id.lv_customers), "王五");
		close(browse, add);
		type(add, R.id.txt_title, "年度滤芯");
		click(add, R.id.tr_status);
		TaskLayoutActivity status = awaitScreen(TaskLayoutActivity.class);
		pick((ListView) status.findViewById(R.id.lv_taskarray), "成交");
		close(status, add);
		// status 4 turns sharing on; another status leaves the choice to the share toggle
		assertEquals("分享给团队", text(add, R.id.txv_alllow_group));
		click(add, R.id.tr_status);
		status = awaitScreen(TaskLayoutActivity.class);
		pick((ListView) status.findViewById(R.id.lv_taskarray), "方案报价");
		close(status, add);
		click(add, R.id.ImageSwitcher);
		assertEquals("分享给团队", text(add, R.id.txv_alllow_group));
		click(add, R.id.tr_createtime);
		pickTime(add, 2025, 3, 8, 9, 30);
		assertTrue(shows(add, "2025-03-08 09:30"));
		click(add, R.id.time);
		pickTime(add, 2025, 4, 1, 14, 0);
		assertTrue(shows(add, "2025-04-01 14:00"));
		click(add, R.id.product);
		OrderAddProductActivity products = awaitScreen(OrderAddProductActivity.class);
		ListView rows = (ListView) products.findViewById(R.id.lllv_products);
		await(() -> rows.getChildCount() > 0);
		// Typing 滤 narrows the picker's rows before the product is ticked.
		type(products, R.id.search, "滤");
		await(() -> true);
		// The tick sets quantity 1 and each btn_add adds one, so two presses give 3 × 25 = 75 on
		// the add screen.
		tick(rows, "滤芯");
		rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
		await(() -> true);
		rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
		more(products);
		close(products, add);
		assertEquals("75.0", ((EditText) add.findViewById(R.id.txv_total)).getText().toString());
		((ListView) add.findViewById(R.id.productlist)).getChildAt(0).findViewById(R.id.btn_add).performClick();
		assertEquals("100.0", ((EditText) add.findViewById(R.id.txv_total)).getText().toString());
		more(add);
		assertTrue(await(() -> add.isFinishing()));
		close(add, main);
		assertTrue(await(() -> shows(main, "年度滤芯") && shows(main, "方案报价")));
		assertEquals("¥100", list.txv_total.getText().toString());

		OrderNet net = net();
		// Only one order exists, so the first in the list is the one just created.
		ok(net::queryList_V4);
		Order o = stored(net.getOrderList().get(0).id);
		assertEquals("年度滤芯", o.order_title);
		assertEquals(customerId, o.customer_id);
		// The last status picked, 方案报价, is what is saved, not the earlier 成交.
		assertEquals("2", o.status);
		assertEquals("0", o.is_share);
		assertEquals("100.0", o.price);
		// The screen shows yyyy-MM-dd HH:mm, while the server returns the same time with a T
		// separator.
		assertTrue(o.order_created.startsWith("2025-03-08T09:30"));
		assertTrue(o.getRemind().startsWith("2025-04-01T14:00"));
		List<OrderProduct> items = (List<OrderProduct>) ok(l -> net.queryOrderCustomProducts(o.id, l));
		assertEquals("4", items.get(0).quantity);
		assertEquals("滤芯", items.get(0).custom_product.name);
	}

	@Test
	public void checksCustomerTitleAndStatus() throws Exception {
		seed();
		openOrders();
		assertTrue(await(() -> list.listView.getAdapter() != null));
		// With no orders, the empty view's button opens the same add screen as the more action.
		list.getView().findViewById(R.id.emptyview_button).performClick();
		OrderAddActivity add = awaitScreen(OrderAddActivity.class);
		more(add);
		// The checks run in order: customer first, then title, then status, and each failure shows
		// its own toast.
		assertEquals("请选择客户", toast());
		click(add, R.id.tr_customer);
		CustomerBrowseActivity browse = awaitScreen(CustomerBrowseActivity.class);
		pick((ListView) browse.findViewById(R.id.lv_customers), "王五");
		close(browse, add);
		// A title of only spaces counts as empty.
		type(add, R.id.txt_title, "  ");
		more(add);
		assertEquals("请输入业务名称", toast());
		type(add, R.id.txt_title, "新单");
		((TextView) add.findViewById(R.id.txv_status)).setText("");
		more(add);
		assertEquals("请选择状态", toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void ordersOfACustomerFromTheirPage() throws Exception {
		seed();
		order("王五的单", "300", "2");
		// Keeps 王五's id before customerId is switched to the second customer for 赵六's order.
		String other = customerId;
		customerId = newCustomer(account.token, "赵六");
		order("赵六的单", "90", "0");
		main = startApp();
		assertTrue(await(() -> shows(main, "王五")));
		// The start screen lists customers; tapping one opens that customer's page with the name
		// as the action bar title.
		tap(main, "王五", false);
		assertTrue(await(() -> "王五".equals(String.valueOf(main.getSupportActionBar().getTitle()))));
		click(main, R.id.customer_order);
		assertTrue(await(() -> (list = (OrdersManagerFragment) main.getSupportFragmentManager().findFragmentByTag("customerorder")) != null
				&& list.isVisible()));
		// The customer's order list has its own guide, which must also be swiped away.
		drag(list.getView().findViewById(R.id.order_guide), 50, 100, 250, 110);
		assertTrue(await(() -> shows(main, "王五的单")));
		assertFalse(shows(main, "赵六的单"));
		// Only 王五's order counts toward the total: ¥300, while 赵六's ¥90 is excluded.
		assertEquals("¥300", list.txv_total.getText().toString());
		more(main);
		OrderAddActivity add = awaitScreen(OrderAddActivity.class);
		// Adding from a customer's page starts with that customer already filled in, so only a
		// title is typed.
		assertTrue(shows(add, "王五"));
		type(add, R.id.txt_title, "王五追加");
		more(add);
		assertTrue(await(() -> add.isFinishing()));
		close(add, main);
		assertTrue(await(() -> shows(main, "王五追加")));
		OrderNet net = net();
		ok(net::queryList_V4);
		// Expects the newest order first in the list and checks that it went to 王五.
		assertEquals(other, stored(net.getOrderList().get(0).id).customer_id);
	}

	@Test
	public void swipeARowChangesItsStatus() throws Exception {
		seed();
		String id = order("净水器大单", "300", "0");
		openOrders();
		assertTrue(await(() -> shows(main, "净水器大单")));
		ListView lv = list.listView;
		View row = find(lv, "净水器大单");
		// Climbs to the list's direct child, so the row's top and height are in the list's
		// coordinates, which drag uses.
		while (row.getParent() != lv)
			row = (View) row.getParent();
		float y = row.getTop() + row.getHeight() / 2f, w = row.getWidth();
		// a short swipe right moves the order one status on
		drag(lv, 5, y, 5 + w * 0.5f, y);
		assertTrue(await(() -> shows(main, "需求确认")));
		assertEquals("1", stored(id).status);
		// a long swipe left marks it lost (the last status), which the list's statuses 0-3 leave out
		View moved = find(lv, "净水器大单");
		while (moved.getParent() != lv)
			moved = (View) moved.getParent();
		float y2 = moved.getTop() + moved.getHeight() / 2f;
		// The swipe starts near the right edge and travels 80% of the row width to the left.
		drag(lv, w - 5, y2, w - 5 - w * 0.8f, y2);
		assertTrue(await(() -> !shows(main, "净水器大单")));
		assertEquals("6", stored(id).status);
	}

	@Test
	public void longPressDeletesAnOrder() throws Exception {
		seed();
		String id = order("净水器大单", "300", "0");
		order("空调", "100", "0");
		openOrders();
		assertTrue(await(() -> shows(main, "净水器大单")));
		tap(main, "净水器大单", true);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(null != find(dialog, "确定删除这个销售机会吗？"));
		// The left button of the alert confirms the delete.
		dialog.findViewById(R.id.alertmsg_left).performClick();
		assertTrue(await(() -> !shows(main, "净水器大单")));
		assertEquals("删除成功", toast());
		// Only the ¥100 order remains, so the total drops from 400 to 100.
		assertEquals("¥100", list.txv_total.getText().toString());
		OrderNet net = net();
		ok(net::queryList_V4);
		assertEquals(1, net.getOrderList().size());
		assertFalse(id.equals(net.getOrderList().get(0).id));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void viewAnOrderWithProductsLikesTasksAndNotes() throws Exception {
		seed();
		String id = order("净水器大单", "300", "4");
		OrderNet net = net();
		OrderProduct item = new OrderProduct();
		item.custom_product_id = product("滤芯", "100");
		item.price = "100";
		item.quantity = "3";
		// Three of the 100 product are attached to the order before the app opens it.
		ok(l -> net.insertOrderCustomProducts(id, Arrays.asList(item), l));
		Task t = new Task();
		t.customer_id = customerId;
		t.order_id = id;
		t.task_note = "送货上门";
		t.start_time = "2026-12-01 10:00";
		ok(l -> new TaskNet(ctx(), account.token).insert(t, l));
		// a teammate likes the order
		Account mate = signUp(newPhone(), "同事乙");
		ok(l -> new GroupNet(ctx(), account.token).add(Arrays.asList(mate.user.phone), l));
		GroupNet mateNet = new GroupNet(ctx(), mate.token);
		GroupMessages m = ((List<GroupMessages>) ok(mateNet::getAllMessages)).get(0);
		// The accept call takes the part of the receiver field after the first underscore.
		ok(l -> mateNet.accept(m.id, m.group_id, m.receiver.split("_")[1], l));
		ok(l -> new IndexNet(ctx(), mate.token).checkOrderUp(id, l));

		openOrders();
		// a won order (成交) is listed once that status is chosen
		shadowOf(main).clickMenuItem(R.id.action_sort);
		pick((ListView) main.findViewById(R.id.lv_taskarray), "成交");
		click(main, R.id.btn_done);
		assertTrue(await(() -> shows(main, "净水器大单")));
		tap(main, "净水器大单", false);
		assertTrue(await(() -> OrderViewFragment.getInstansce() != null && shows(main, "同事乙") && shows(main, "滤芯")));
		// Price 300 shows as 300.0 in the order view.
		assertTrue(shows(main, "王五") && shows(main, "成交") && shows(main, "300.0"));
		assertEquals("分享给团队", text(main, R.id.txv_alllow_group));
		// The counts come from the one seeded task and from no notes.
		assertEquals("1", ((TextView) main.findViewById(R.id.customer_task_num)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.customer_note_num)).getText().toString());
		click(main, R.id.customer_note);
		NoteManagerActivity notes = awaitScreen(NoteManagerActivity.class);
		// The note screen gets the order's id as its orderId extra.
		assertEquals(id, notes.getIntent().getStringExtra("orderId"));
		click(main, R.id.customer_task);
		assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("customertask") != null));
		// The task fragment has its own guide, which must be swiped away before the task shows.
		drag(main.getSupportFragmentManager().findFragmentByTag("customertask").getView().findViewById(R.id.task_guide), 50, 100, 250, 100);
		assertTrue(await(() -> shows(main, "送货上门")));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void editAnOrderAndItsProducts() throws Exception {
		seed();
		String id = order("净水器大单", "310", "0");
		String pump = product("水泵", "40"), valve = product("阀门", "30");
		OrderNet net = net();
		List<OrderProduct> seeded = new ArrayList<>();
		// Seeds 100 × 2, 40 × 1 and 10 × 3 in this order; the rows below are indexed by that
		// order.
		for (String[] p : new String[][] { { product("滤芯", "100"), "100", "2" }, { pump, "40", "1" }, { product("旧件", "10"), "10", "3" } }) {
			OrderProduct item = new OrderProduct();
			item.custom_product_id = p[0];
			item.price = p[1];
			item.quantity = p[2];
			seeded.add(item);
		}
		ok(l -> net.insertOrderCustomProducts(id, seeded, l));
		openOrders();
		assertTrue(await(() -> shows(main, "净水器大单")));
		tap(main, "净水器大单", false);
		assertTrue(await(() -> shows(main, "旧件")));
		OrderViewFragment view = OrderViewFragment.getInstansce();

		click(main, R.id.tab_order_name);
		LayoutForInputActivity input = awaitScreen(LayoutForInputActivity.class);
		type(input, R.id.user_info_edit, "净水器年单");
		more(input);
		close(input, main);
		click(main, R.id.tab_order_status);
		TaskLayoutActivity status = awaitScreen(TaskLayoutActivity.class);
		pick((ListView) status.findViewById(R.id.lv_taskarray), "方案报价");
		close(status, main);
		click(main, R.id.time);
		pickTime(main, 2025, 6, 1, 8, 15);
		// products: one more filter, another price for the pump, the old part deleted, a valve added
		ListView rows = view.orderproductListView;
		// Row 0 goes to quantity 3, row 1's price becomes 50, and row 2 is deleted.
		rows.getChildAt(0).findViewById(R.id.btn_add).performClick();
		((EditText) rows.getChildAt(1).findViewById(R.id.txv_price)).setText("50");
		rows.getChildAt(2).findViewById(R.id.btn_del).performClick();
		await(() -> true);
		click(main, R.id.addproduct);
		OrderAddProductActivity products = awaitScreen(OrderAddProductActivity.class);
		tick((ListView) products.findViewById(R.id.lllv_products), "阀门");
		more(products);
		close(products, main);
		// 3 × 100 + 1 × 50 + 1 × 30 for the added valve = 380, which replaces the seeded 310.
		assertEquals("380.0", view.getTxv_total().getText().toString());
		// Back with changes asks to save
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(null != find(dialog, "销售机会已修改，是否保存？"));
		// The left button saves the changes and returns to the list.
		dialog.findViewById(R.id.alertmsg_left).performClick();
		assertTrue(await(() -> list.isVisible() && shows(main, "净水器年单") && shows(main, "方案报价")));
		assertEquals("¥380", list.txv_total.getText().toString());

		Order o = stored(id);
		assertEquals("净水器年单", o.order_title);
		// 方案报价 is stored as status 2.
		assertEquals("2", o.status);
		assertEquals("380.0", o.price);
		assertTrue(o.getRemind().startsWith("2025-06-01T08:15"));
		List<OrderProduct> items = (List<OrderProduct>) ok(l -> net.queryOrderCustomProducts(id, l));
		// The deleted part is gone and the valve is appended last.
		assertEquals(3, items.size());
		assertEquals("3", items.get(0).quantity);
		assertEquals("50", items.get(1).price);
		assertEquals(valve, items.get(2).custom_product_id);
	}

	@Test
	public void titleMayNotBeEmpty() throws Exception {
		seed();
		order("净水器大单", "300", "0");
		openOrders();
		assertTrue(await(() -> shows(main, "净水器大单")));
		tap(main, "净水器大单", false);
		assertTrue(await(() -> shows(main, "初步接洽") && OrderViewFragment.getInstansce() != null));
		// Opens the single-line input from the order view's total tab.
		click(main, R.id.tab_order_total);
		LayoutForInputActivity input = awaitScreen(LayoutForInputActivity.class);
		type(input, R.id.user_info_edit, "");
		more(input);
		// The input screen rejects empty content with a toast and stays open.
		assertEquals("内容不能为空", toast());
		assertFalse(input.isFinishing());
	}
}
