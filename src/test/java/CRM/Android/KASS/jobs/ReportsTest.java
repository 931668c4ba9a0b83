/*
 * Seeds the backend with orders through the network classes, starts the app, opens a report from
 * the side menu and checks what each report row shows. sell creates a product, then an order, then
 * the order's line item, because the line item needs the ids of both. colleague and accept put a
 * second account in the saved user's team, so the boss reports cover two sellers. row, pull and
 * titles read and drive the shown lists. The pulling tests add an order after the first check to
 * show that a refresh picks it up.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import CRM.Android.KASS.AppDriver;
import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.net.ProductNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.Util;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The order summary, and the boss's product, salesperson and one salesperson's reports. */
public class ReportsTest extends JobTestBase {

	/** A new order of the account with quantity units of a new product; returns the order id. */
	static String sell(String token, String title, String status, String product, String unit, String quantity)
			throws Exception {
		Product p = new Product();
		p.name = product;
		p.price = unit;
		String pid = ((Product) ok(l -> new ProductNet(ctx(), token).insertPersonProduct(p, l))).id;
		Order o = new Order();
		o.order_title = title;
		o.status = status;
		o.is_share = "0";
		o.order_created = Util.DateTimeToString(new Date());
		// The order total is the two strings parsed as doubles and multiplied, so unit "100" and
		// quantity "3" store "300.0".
		o.price = "" + Double.parseDouble(unit) * Double.parseDouble(quantity);
		OrderNet net = new OrderNet(ctx(), token);
		String id = ((Order) ok(l -> net.insert(o, l))).id;
		OrderProduct item = new OrderProduct();
		item.custom_product_id = pid;
		item.price = unit;
		item.quantity = quantity;
		// Linking the item needs the order id, which exists only after the insert above.
		ok(l -> net.insertOrderCustomProducts(id, Arrays.asList(item), l));
		return id;
	}

	/** The saved user invites a new colleague into the team, who accepts: the user is the boss. */
	Account colleague(String name) throws Exception {
		Account b = signUp(newPhone(), name);
		ok(l -> new GroupNet(ctx(), account.token).add(Arrays.asList(b.user.phone), l));
		accept(b);
		return b;
	}

	/** The account accepts its invitation. */
	@SuppressWarnings("unchecked")
	static void accept(Account b) throws Exception {
		GroupNet net = new GroupNet(ctx(), b.token);
		// Takes the new account's first message, which here is the one invitation it has just
		// received.
		GroupMessages m = ((List<GroupMessages>) ok(net::getAllMessages)).get(0);
		// The third argument is the second underscore-separated part of receiver; a receiver with
		// no underscore would throw ArrayIndexOutOfBoundsException.
		ok(l -> net.accept(m.id, m.group_id, m.receiver.split("_")[1], l));
	}

	/** The shown row of the list whose name column reads name. */
	static View row(ListView list, String name) {
		// A one-element array lets the lambda hand its find back; it is never cleared, so a match
		// found on one poll is kept.
		final View[] found = new View[1];
		await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i);
				if (v.findViewById(R.id.tv_name) != null && name.equals(text(v, R.id.tv_name))) {
					found[0] = v;
				}
			}
			return found[0] != null;
		});
		// Reached when await gives up without a match, turning a timeout into a failure that names
		// the row.
		assertTrue("no row " + name, found[0] != null);
		return found[0];
	}

	/** A finger drags the view down from its top by 600 px and lets go. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// The press starts 5 px below the view's top, at its horizontal middle.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		// Twelve moves of 50 px at 50 ms steps carry the finger from 50 down to 600.
		for (int y = 50; y <= 600; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts 100 ms after the last move, at the same spot, which ends the drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
	}

	@Test
	public void orderStatusSummary() throws Exception {
		savedUser("赵经理");
		// Five orders of one unit at 100, except one of two units, at statuses 0, 0, 2, 4 and 6.
		sell(account.token, "一", "0", "滤芯", "100", "1");
		sell(account.token, "二", "0", "滤芯", "100", "2");
		sell(account.token, "三", "2", "滤芯", "100", "1");
		sell(account.token, "四", "4", "滤芯", "100", "1");
		sell(account.token, "五", "6", "滤芯", "100", "1");
		SlidingMenuActivity main = startApp();
		View v = menu(main, "rbtn_report", "report").getView();
		// Waiting for the total of 5 first makes sure the report has loaded before the other
		// fields are read.
		assertTrue(await(() -> "5".equals(text(v, R.id.report_total))));
		assertEquals("2", text(v, R.id.report_right_count_0));
		// Status 0 holds 2 of 5 orders, which shows as 2 / 5 = 40%; status 2 holds 1 of 5, checked
		// as 20% below.
		assertEquals("40%", text(v, R.id.report_left_0));
		assertEquals("0", text(v, R.id.report_right_count_1));
		assertEquals("20%", text(v, R.id.report_left_2));
		// The single status-4 and status-6 orders are expected to give the finish and lost counts
		// of 1.
		assertEquals("1", text(v, R.id.report_finish_count));
		assertEquals("0", text(v, R.id.report_after_count));
		assertEquals("1", text(v, R.id.report_lost_count));
	}

	@Test
	public void productSalesReportAndPull() throws Exception {
		savedUser("钱老板");
		Account b = colleague("小周");
		// The boss sells 3 × 100 = 300 and the colleague 2 × 50 = 100, 400 in all, so the shares
		// are 300 / 400 = 75.0% and 100 / 400 = 25.0%; the report counts the whole team.
		sell(account.token, "一", "0", "净水器", "100", "3");
		sell(b.token, "二", "1", "软水机", "50", "2");
		SlidingMenuActivity main = startApp();
		Fragment f = menu(main, "rbtn_product_report", "productReport");
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_report_product)).getRefreshableView();
		View water = row(list, "净水器");
		assertEquals("300", text(water, R.id.tv_sum_price));
		assertEquals("3", text(water, R.id.tv_sum_quantity));
		assertEquals("75.0%", text(water, R.id.tv_Percentage));
		assertEquals("25.0%", text(row(list, "软水机"), R.id.tv_Percentage));

		// A third product of 4 × 100 = 400 raises the total to 800, giving 400 / 800 = 50.0% and
		// 300 / 800 = 37.5% for the first product; the list shows these only after the pull below
		// refreshes it.
		sell(b.token, "三", "1", "滤芯", "100", "4");
		// The drag goes to the pull-to-refresh wrapper, not to the inner list.
		pull(f.getView().findViewById(R.id.lv_report_product));
		assertEquals("50.0%", text(row(list, "滤芯"), R.id.tv_Percentage));
		assertEquals("37.5%", text(row(list, "净水器"), R.id.tv_Percentage));
	}

	@Test
	public void aReportOfFreeProductsShowsNoShare() throws Exception {
		savedUser("钱老板");
		colleague("小周");
		// With a unit price of 0 the report total is 0, and the share is still expected to read
		// 0.0%.
		sell(account.token, "赠品", "0", "滤芯", "0", "2");
		SlidingMenuActivity main = startApp();
		Fragment f = menu(main, "rbtn_product_report", "productReport");
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.lv_report_product)).getRefreshableView();
		assertEquals("0.0%", text(row(list, "滤芯"), R.id.tv_Percentage));
	}

	/** The boss opens the order report, where the team's salespeople show with their sums. */
	ListView orderReport(SlidingMenuActivity main) {
		Fragment f = menu(main, "rbtn_order_report", "orderReport");
		// The order report uses the same list id as the product report.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_report_product)).getRefreshableView();
	}

	@Test
	public void orderReportBySalesperson() throws Exception {
		savedUser("李老板");
		Account b = colleague("小吴");
		sell(account.token, "一", "0", "净水器", "100", "1");
		// Totals of 100 and 300 give 25.00% and 75.00%; this report shows two decimals, where the
		// product report shows one.
		sell(b.token, "二", "4", "净水器", "100", "3");
		ListView list = orderReport(startApp());
		View boss = row(list, "李老板");
		assertEquals("100", text(boss, R.id.tv_sum_price));
		assertEquals("1", text(boss, R.id.tv_sum_quantity));
		assertEquals("25.00%", text(boss, R.id.tv_Percentage));
		View wu = row(list, "小吴");
		assertEquals("300", text(wu, R.id.tv_sum_price));
		assertEquals("75.00%", text(wu, R.id.tv_Percentage));
	}

	/**
	 * Collects the order title of each adapter entry after the header entries, or returns an empty
	 * list while no adapter is set; every entry, separators included, is cast to Order.
	 */
	static List<String> titles(ListView list) {
		List<String> l = new ArrayList<>();
		// Starting at the header count skips the header entries that the list adds ahead of the
		// data.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			l.add(((Order) list.getAdapter().getItem(i)).order_title);
		}
		return l;
	}

	@Test
	public void oneSalespersonsOrdersByStatus() throws Exception {
		savedUser("周老板");
		Account b = colleague("小郑");
		sell(b.token, "大单", "4", "净水器", "100", "2");
		sell(b.token, "小单", "1", "滤芯", "50", "2");
		sell(b.token, "中单", "4", "滤芯", "50", "3");
		SlidingMenuActivity main = startApp();
		// Tapping the salesperson's row opens that person's orders, grouped by status.
		row(orderReport(main), "小郑").findViewById(R.id.llt_item).performClick();
		final Fragment[] f = new Fragment[1];
		// The fragment is looked up by tag on every poll, and it must also be visible.
		assertTrue(await(() -> (f[0] = main.getSupportFragmentManager().findFragmentByTag("orderUserReport")) != null
				&& f[0].isVisible()));
		ListView list = (ListView) f[0].getView().findViewById(R.id.lv_report_product);
		// Three orders in two statuses give five entries: one separator for each status plus one
		// entry for each order.
		assertTrue(await(() -> titles(list).size() == 5));
		// a separator row opens each status: 1 (需求确认) then 4 (成交)
		assertEquals(Arrays.asList("小单", "小单", "中单", "中单", "大单"), titles(list));
		assertTrue(AppDriver.shows(main, "需求确认") && AppDriver.shows(main, "成交"));

		// A status-2 order adds a third group between statuses 1 and 4, so after the pull the list
		// grows to seven entries.
		sell(b.token, "新单", "2", "滤芯", "50", "1");
		pull(list);
		assertTrue(await(() -> titles(list).size() == 7 && AppDriver.shows(main, "新单")));
		assertEquals(Arrays.asList("小单", "小单", "新单", "新单", "中单", "中单", "大单"), titles(list));
		assertTrue(AppDriver.shows(main, "需求确认") && AppDriver.shows(main, "方案报价") && AppDriver.shows(main, "成交"));
	}
}
