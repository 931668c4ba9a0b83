/*
 * Robolectric tests of a customer group's screen. The helpers customer() and group() create the
 * data directly on the server, and openGroup() reaches the screen through the edit action and the
 * group's info icon. Screens started for a result are closed with back(), which hands the finished
 * screen's result code and intent to the caller's receiveResult. members() reads the group back
 * from the server, and grid(), child() and text() find cells and rows by how many there are and
 * what text they show.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.CustomerGroupActivity;
import CRM.Android.KASS.NEW.CustomersBrowseActivity;
import CRM.Android.KASS.NEW.LayoutForInputActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.net.CustomerGroupNet;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** A customer group's screen, reached from the group panel of the customer list. */
public class CustomerGroupJobsTest extends JobTestBase {

	/** A customer saved the app's way (the add screen keeps the name in lastName). */
	static String customer(String token, String name) throws Exception {
		Customer c = new Customer();
		c.firstName = "";
		c.lastName = name;
		// Returns the id the server gave the inserted customer.
		return ((Customer) ok(l -> new CustomerNet(ctx(), token).insert(c, l))).id;
	}

	/**
	 * Creates the group, then adds members in a second request carrying only their ids; with no
	 * members given, that request still runs with an empty list.
	 */
	static String group(String token, String name, String... members) throws Exception {
		CustomerGroupNet net = new CustomerGroupNet(ctx(), token);
		CustomerGroup g = new CustomerGroup();
		g.name = name;
		String id = ((CustomerGroup) ok(l -> net.insert(g, l))).id;
		CustomerGroup m = new CustomerGroup();
		m.setCustomer_ids(Arrays.asList(members));
		ok(l -> net.addCustomers(id, m, l));
		return id;
	}

	@SuppressWarnings("unchecked")
	List<String> members(String groupId) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Customer c : (List<Customer>) ok(l -> new CustomerGroupNet(ctx(), account.token)
				.queryAllCuostmersInGroup(groupId, l))) {
			names.add(c.lastName);
		}
		return names;
	}

	/** AB-edit opens the group panel; the info icon of the named group opens its screen. */
	static CustomerGroupActivity openGroup(SlidingMenuActivity main, String name) {
		shadowOf(main).clickMenuItem(R.id.action_edit);
		ListView groups = (ListView) main.findViewById(R.id.lv_customergroup);
		// A one-element array lets the waiting lambda keep the row it found.
		View[] row = new View[1];
		assertTrue("no group " + name, await(() -> (row[0] = child(groups, name)) != null));
		// The info icon inside the row opens the screen, not the row itself.
		row[0].findViewById(R.id.txv_groupinfo).performClick();
		return awaitScreen(CustomerGroupActivity.class);
	}

	static View child(android.view.ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Only shown children count, and a row matches when its joined text contains the given
			// text.
			if (v.isShown() && text(v).contains(text)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * A TextView gives its text; a group gives each child's text followed by '|'; any other view
	 * gives "". A row of two TextViews "王五" and "A" gives "王五|A|".
	 */
	static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				s.append(text(((android.view.ViewGroup) v).getChildAt(i))).append('|');
			}
		}
		return s.toString();
	}

	/** Hands the result of a finished screen back to the one that started it. */
	static void back(Activity caller, Activity screen) {
		// The screen's own intent is passed as the request, along with its result code and data.
		assertTrue("screen stays open", await(screen::isFinishing));
		ShadowActivity s = shadowOf(screen);
		shadowOf(caller).receiveResult(screen.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	static GridView grid(Activity screen, int cells) {
		GridView grid = (GridView) screen.findViewById(R.id.gdv_group);
		// Waits until the grid has exactly this many cells; the message shows the count it saw.
		assertTrue("cells: " + grid.getChildCount(), await(() -> grid.getChildCount() == cells));
		return grid;
	}

	static void tapCell(GridView grid, int i) {
		grid.getChildAt(i).findViewById(R.id.image_grouper).performClick();
	}

	@Test
	public void renameAGroup() throws Exception {
		savedUser("组长");
		String wang = customer(account.token, "王五");
		String id = group(account.token, "老客户", wang);
		SlidingMenuActivity main = startApp();
		CustomerGroupActivity screen = openGroup(main, "老客户");
		click(screen, R.id.llt_name);
		LayoutForInputActivity input = awaitScreen(LayoutForInputActivity.class);
		type(input, R.id.user_info_edit, "VIP客户");
		// The more action confirms the typed name.
		shadowOf(input).clickMenuItem(R.id.action_more);
		back(screen, input);
		TextView name = (TextView) screen.findViewById(R.id.txv_name);
		assertTrue(await(() -> "VIP客户".equals(name.getText().toString())));
		@SuppressWarnings("unchecked")
		List<CustomerGroup> held = (List<CustomerGroup>) ok(new CustomerGroupNet(ctx(), account.token)::queryAllGroups);
		assertEquals("VIP客户", held.get(0).name);

		// Going home returns the group's id and its member ids, written as a bracketed list such
		// as "[id]".
		shadowOf(screen).clickMenuItem(android.R.id.home);
		back(main, screen);
		assertEquals(id, shadowOf(screen).getResultIntent().getStringExtra("CustomerGroupID"));
		assertEquals("[" + wang + "]", shadowOf(screen).getResultIntent().getStringExtra("customer_ids"));
		assertTrue(await(() -> shows(main, "VIP客户")));
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		savedUser("组长");
		group(account.token, "老客户");
		SlidingMenuActivity main = startApp();
		CustomerGroupActivity screen = openGroup(main, "老客户");
		click(screen, R.id.llt_name);
		LayoutForInputActivity input = awaitScreen(LayoutForInputActivity.class);
		type(input, R.id.user_info_edit, "");
		shadowOf(input).clickMenuItem(R.id.action_more);
		assertEquals("内容不能为空", toast());
		assertTrue(!input.isFinishing());
	}

	@Test
	public void addCustomersToAGroup() throws Exception {
		savedUser("组长");
		String id = group(account.token, "老客户", customer(account.token, "王五"));
		customer(account.token, "赵六");
		customer(account.token, "钱七");
		SlidingMenuActivity main = startApp();
		CustomerGroupActivity screen = openGroup(main, "老客户");
		// One member gives three cells: the member, then the add cell at index 1, then one more.
		GridView grid = grid(screen, 3);
		tapCell(grid, 1);
		CustomersBrowseActivity browse = awaitScreen(CustomersBrowseActivity.class);
		ListView list = (ListView) browse.findViewById(R.id.lv_customers);
		// The browse list offers only the two customers not yet in the group.
		assertTrue(await(() -> list.getChildCount() == 2));
		assertTrue(child(list, "王五") == null);
		View row = child(list, "钱七");
		// The row's index among the list's children is passed as the click position.
		list.performItemClick(row, list.indexOfChild(row), 0);
		shadowOf(browse).clickMenuItem(R.id.action_more);
		back(screen, browse);
		// After adding one member the grid grows from three cells to four.
		grid(screen, 4);
		assertTrue(await(() -> shows(screen, "钱七")));
		assertEquals(new HashSet<String>(Arrays.asList("王五", "钱七")), new HashSet<String>(members(id)));
	}

	@Test
	public void removeACustomerFromAGroup() throws Exception {
		savedUser("组长");
		String id = group(account.token, "老客户", customer(account.token, "王五"), customer(account.token, "赵六"));
		SlidingMenuActivity main = startApp();
		CustomerGroupActivity screen = openGroup(main, "老客户");
		GridView grid = grid(screen, 4);
		// With two members, index 3 is the cell after the add cell; tapping it shows delete badges
		// on the members.
		tapCell(grid, 3);
		View badge = grid.getChildAt(0).findViewById(R.id.btn_customer_group_delete);
		assertTrue(await(badge::isShown));
		View wang = child(grid, "王五");
		// Tapping a member while the badges show removes it, leaving three cells and one member on
		// the server.
		tapCell(grid, grid.indexOfChild(wang));
		grid(screen, 3);
		assertTrue(!shows(screen, "王五"));
		assertEquals(Arrays.asList("赵六"), members(id));
	}
}
