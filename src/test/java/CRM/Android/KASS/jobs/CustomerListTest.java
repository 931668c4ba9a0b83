/*
 * Robolectric tests for the main screen's customer list and map. Customers are stored on the
 * backend with chosen fields through save. The tests then check the list's order, the
 * days-since-contact labels, the A–Z letter bar, search, the distance and days filter dialog, map
 * markers with their info card, and long-press delete. A GPS fix is simulated with fix before
 * steps that depend on location, and the map's geocoder answer is set with geocodes.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.R;
import CRM.Android.KASS.util.Util;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import org.junit.Test;

/** The customer list and map (the main screen's default page). */
public class CustomerListTest extends CustomerJobs {

	private static String daysAgo(int days) {
		// The long literal keeps the product in long arithmetic: as an int, days * 86400000
		// overflows from 25 days on, since 25 * 86400000 = 2160000000 exceeds Integer.MAX_VALUE.
		return Util.DateTimeToString(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void browseSortedWithDaysSinceContactPullAndLetterBar() throws Exception {
		savedUser("浏览");
		save("王五");
		save("李四", "last_send", daysAgo(20));
		save("Anna", "last_send", daysAgo(0));
		for (String n : new String[] { "Bob", "Carl", "Dave", "Eve", "Mia", "Ned", "Oz" }) {
			save(n, "last_send", daysAgo(3));
		}
		open();
		// Ten customers are stored, but rows only counts children laid out, so just the first four
		// appear; Latin names sort ahead of 李四 and 王五.
		assertRows("Anna", "Bob", "Carl", "Dave");
		// Contact today shows care_today; contact three days ago shows "3" before no_care_days.
		assertEquals(str(R.string.care_today), rowDays("Anna").getText());
		assertEquals("3" + str(R.string.no_care_days), rowDays("Bob").getText());
		// The A–Z bar: touching "L" scrolls the list to 李四 (li si).
		letter(12);
		assertTrue(await(() -> rows().contains("李四") && !rows().contains("Anna")));
		assertEquals("L", ((TextView) main.findViewById(R.id.tvLetter)).getText());
		// Twenty days since contact is shown in red.
		assertEquals("20" + str(R.string.no_care_days), rowDays("李四").getText());
		assertEquals(main.getResources().getColor(R.color.red), rowDays("李四").getCurrentTextColor());
		letter(23);
		assertTrue(await(() -> rows().contains("王五")));
		// A customer with no last_send shows "N" in place of a day count, also in red.
		assertEquals("N" + str(R.string.no_care_days), rowDays("王五").getText());
		assertEquals(main.getResources().getColor(R.color.red), rowDays("王五").getCurrentTextColor());
		// Pulled down, the list reloads what the backend now holds.
		save("赵六");
		TeamJobBase.pull((PullToRefreshListView) main.findViewById(R.id.lv_customers), true);
		// After the pull the adapter holds all 11 customers; headers and footers are subtracted
		// from getCount.
		assertTrue(await(() -> list().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount() == 11));
		letter(26);
		assertTrue(await(() -> rows().contains("赵六")));
	}

	/** Touches the A–Z bar at the letter of that index ("#" is 0, "A" 1 ... "Z" 26). */
	private void letter(int index) {
		View bar = main.findViewById(R.id.myView);
		// The bar is split into 27 equal slots and the touch lands mid-slot; with a bar 540 pixels
		// high, index 12 ("L") gives y = 12.5 * 540 / 27 = 250.
		float y = (index + 0.5f) * bar.getHeight() / 27;
		// A down event and an up event at x = 5 make one touch of the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void searchByPinyinOrName() throws Exception {
		savedUser("搜索");
		save("王五");
		save("李四");
		save("Anna");
		open();
		assertRows("Anna", "李四", "王五");
		// "ls" matches 李四 by the initials of its pinyin, "五" matches a character of the name, and
		// an empty query shows every customer again.
		type(main, R.id.txt_search, "ls");
		assertRows("李四");
		type(main, R.id.txt_search, "五");
		assertRows("王五");
		type(main, R.id.txt_search, "");
		assertRows("Anna", "李四", "王五");
	}

	@Test
	public void aCustomerWithOnlyAFirstNameIsListedByIt() throws Exception {
		savedUser("浏览");
		// A null lastName with firstName "Tom" still gives a row named Tom, sorted ahead of 王五.
		save(null, "firstName", "Tom");
		save("王五");
		open();
		assertRows("Tom", "王五");
	}

	@Test
	public void filterByDistanceAndDays() throws Exception {
		savedUser("筛选");
		save("近一", "coordinate_x", "31.2350", "coordinate_y", "121.4737", "last_send", daysAgo(20));
		save("近二", "coordinate_x", "31.2330", "coordinate_y", "121.4750");
		save("远三", "coordinate_x", "31.3000", "coordinate_y", "121.4700", "last_send", daysAgo(2));
		open();
		assertRows("近二", "近一", "远三");
		// From this fix 近二 is about 0.3 km away, 近一 about 0.5 km and 远三 about 7.7 km.
		fix(31.2304, 121.4737);
		filter(R.id.img1, null);
		assertRows("近二", "近一");
		// 近一, contacted 20 days ago, drops out under this day choice, while 近二 was never
		// contacted.
		filter(null, R.id.img8);
		assertRows("近二");
		filter(R.id.img0, null);
		assertRows("近二", "远三");
		filter(null, R.id.img11);
		// The last day choice brings every customer back.
		assertRows("近二", "近一", "远三");
	}

	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The simulated fix goes through the shadow LocationManager with 10 m accuracy and the
		// current time.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		await(() -> true);
	}

	private void filter(Integer distance, Integer days) {
		// btn_customergroup opens the filter dialog; a null argument leaves that choice untapped,
		// and sure confirms.
		click(main, R.id.btn_customergroup);
		if (distance != null) {
			tap(dialog(), distance);
		}
		if (days != null) {
			tap(dialog(), days);
		}
		tap(dialog(), R.id.sure);
	}

	@Test
	public void mapMarkersCardPickListAndLocate() throws Exception {
		savedUser("地图");
		save("王五", "mobile", "13900000001", "coordinate_x", "31.2350", "coordinate_y", "121.4737");
		save("李四", "phone", "021-5555", "address", "上海市南京东路1号");
		save("张三", "mobile", "13900000003", "coordinate_x", "31.2100", "coordinate_y", "121.4400");
		save("赵六", "coordinate_x", "31.2100", "coordinate_y", "121.4400");
		open();
		fix(31.2304, 121.4737);
		geocodes(31.2400, 121.4900);
		tab(1);
		MapView map = (MapView) main.findViewById(R.id.bmapView);
		// The map must be shown and laid out before its projection is used below.
		assertTrue(await(() -> map.isShown() && map.getWidth() > 0 && map.getOverlays().size() == 2));
		fix(31.2304, 121.4737);
		// 李四 had only an address: geocoded, its marker stands at the point found.
		Point p = map.getProjection().toPixels(new GeoPoint(31240000, 121490000), null);
		// Touching 3 pixels above the marker's point opens 李四's card with phone and address.
		touch(map, p.x, p.y - 3);
		assertTrue(await(() -> shows(main, "姓名：  李四")));
		assertTrue(shows(main, "手机：  021-5555"));
		assertTrue(shows(main, "地址：  上海市南京东路1号"));
		// Two customers on one spot: a tap beside them offers a pick list.
		Point q = map.getProjection().toPixels(new GeoPoint(31210000, 121440000), null);
		// 张三 and 赵六 share one point; a touch 10 pixels below it opens a list of both, and its
		// first entry is 赵六.
		touch(map, q.x, q.y + 10);
		ListView pick = (ListView) main.findViewById(R.id.listview);
		assertTrue(await(() -> pick.isShown() && pick.getAdapter().getCount() == 2));
		pick.performItemClick(null, 0, 0);
		assertTrue(await(() -> shows(main, "姓名：  赵六")));
		click(main, R.id.locationbtn);
		// locationbtn on the card shows the locating toast; detailbtn then opens the customer's
		// home page.
		assertEquals("正在定位……", toast());
		click(main, R.id.detailbtn);
		assertTrue(await(() -> main.getSupportFragmentManager().findFragmentByTag("customerhome") != null
				&& main.getSupportFragmentManager().findFragmentByTag("customerhome").isVisible()));
		assertTrue(await(() -> shows(main, "赵六")));
	}

	private static void touch(View v, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event's time is 10 ms after the down event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		await(() -> true);
	}

	@Test
	public void deleteByLongPress() throws Exception {
		savedUser("删除");
		save("王五");
		save("李四");
		open();
		assertRows("李四", "王五");
		row("王五").performLongClick();
		// The long press shows the delete_all_by_customer text; the left button confirms, and the
		// customer leaves both the list and the backend.
		assertTrue(showsIn(dialog().getWindow().getDecorView(), str(R.string.delete_all_by_customer)));
		tap(dialog(), R.id.alertmsg_left);
		assertRows("李四");
		assertNull(stored("王五"));
		assertEquals(1, stored().size());
	}
}
