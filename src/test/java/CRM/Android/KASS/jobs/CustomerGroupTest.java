/*
 * Robolectric tests for the customer group panel on the main screen. Groups are stored on the
 * backend first. The panel is then opened from the edit menu item and its rows are picked, added
 * or long-pressed. Each test checks the customer list, the action bar text or the backend's group
 * list. In every test here row 0 of the panel is the "all" entry, so n stored groups give n + 1
 * rows, and openPanel is called with counts one above the group count.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.NEW.LayoutForInputActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.net.CustomerGroupNet;
import CRM.Android.KASS.slidemenu.ActionBarSherlockActivity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Customer groups, from the group panel that AB-edit opens. */
public class CustomerGroupTest extends CustomerJobs {

	private String group(String name, String... customerIds) throws Exception {
		// Only the name and the member ids are set; the name may be null, as
		// aGroupWithoutANameCanBePicked relies on.
		CustomerGroup g = new CustomerGroup(null, name, null, null, null, Arrays.asList(customerIds));
		// Returns the id the backend gave the inserted group, which later calls such as
		// addCustomers take.
		return ((CustomerGroup) ok(l -> new CustomerGroupNet(ctx(), account.token).insert(g, l))).id;
	}

	@SuppressWarnings("unchecked")
	private List<String> storedGroups() throws Exception {
		List<String> names = new ArrayList<String>();
		// Collects just the names of the groups the backend returns for the account, in the order
		// returned.
		for (CustomerGroup g : (List<CustomerGroup>) ok(l -> new CustomerGroupNet(ctx(), account.token).queryAllGroups(l))) {
			names.add(g.name);
		}
		return names;
	}

	private ListView panel() {
		return (ListView) main.findViewById(R.id.lv_customergroup);
	}

	/** AB-edit: the group panel opens with its rows' names. */
	private List<String> openPanel(int rows) {
		shadowOf(main).clickMenuItem(R.id.action_edit);
		// Fails unless the panel is shown, bound to an adapter and holds exactly rows children; a
		// wrong count means the stored groups and the panel disagree.
		assertTrue(await(() -> panel().isShown() && panel().getAdapter() != null && panel().getChildCount() == rows));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < panel().getChildCount(); i++) {
			names.add(((TextView) panel().getChildAt(i).findViewById(R.id.txv_groupname)).getText().toString());
		}
		return names;
	}

	private View groupRow(int i) {
		// The llt_group child is the part of a row that takes clicks and long presses.
		return panel().getChildAt(i).findViewById(R.id.llt_group);
	}


	@Test
	public void filterTheListByGroup() throws Exception {
		savedUser("分组");
		String wang = save("王五");
		save("李四");
		String anna = save("Anna");
		group("老朋友们", wang, anna);
		open();
		assertRows("Anna", "李四", "王五");
		// The panel lists "all" first, then the one stored group.
		assertEquals(Arrays.asList(str(R.string.all), "老朋友们"), openPanel(2));
		groupRow(1).performClick();
		assertRows("Anna", "王五");
		// The four-character group name appears in the action bar as its first three characters
		// followed by "...".
		assertEquals("老朋友...", abText());
		// Picking a group also closes the panel.
		assertTrue(await(() -> !panel().isShown()));
		openPanel(2);
		groupRow(0).performClick();
		assertRows("Anna", "李四", "王五");
		assertEquals(str(R.string.all), abText());
	}

	@Test
	public void aPullReloadsThePickedGroup() throws Exception {
		savedUser("刷新组");
		String wang = save("王五");
		String anna = save("Anna");
		String first = group("甲组", wang);
		group("乙组", anna);
		open();
		openPanel(3);
		groupRow(1).performClick();
		assertRows("王五");
		// The panel binds all its rows again before the pull.
		openPanel(3);
		shadowOf(main).clickMenuItem(R.id.action_edit);
		// Anna joins 甲组 only on the backend, after 甲组 was picked; she appears beside 王五 only if
		// the pull queries the picked group again.
		CustomerGroup joined = new CustomerGroup(null, null, null, null, null, Arrays.asList(anna));
		ok(l -> new CustomerGroupNet(ctx(), account.token).addCustomers(first, joined, l));
		TeamJobBase.pull((PullToRefreshListView) main.findViewById(R.id.lv_customers), true);
		assertRows("Anna", "王五");
	}

	@Test
	public void aGroupWithoutANameCanBePicked() throws Exception {
		savedUser("无名组");
		String wang = save("王五");
		save("李四");
		// A group with a null name still gets a panel row and filters the list.
		group(null, wang);
		open();
		openPanel(2);
		groupRow(1).performClick();
		assertRows("王五");
	}

	/** The title of the action bar's text item. */
	private String abText() throws Exception {
		// textItem is a private field declared on ActionBarSherlockActivity, so it is read through
		// reflection; item.get(main) needs main to be an instance of that class.
		Field item = ActionBarSherlockActivity.class.getDeclaredField("textItem");
		item.setAccessible(true);
		return ((MenuItem) item.get(main)).getTitle().toString();
	}

	private LayoutForInputActivity newGroupScreen(int rows) {
		openPanel(rows);
		// The new-group screen opens from the txv_groupinfo view of row 0, the "all" row.
		panel().getChildAt(0).findViewById(R.id.txv_groupinfo).performClick();
		return awaitScreen(LayoutForInputActivity.class);
	}

	@Test
	public void createAGroup() throws Exception {
		savedUser("建组");
		group("旧组");
		open();
		// One stored group plus the "all" row makes two rows.
		LayoutForInputActivity input = newGroupScreen(2);
		type(input, R.id.user_info_edit, "新客户组");
		more(input);
		// Robolectric does not pass a finished screen's result back on its own, so deliver hands
		// it to main.
		deliver(input, main);
		// The new group shows at row 1, ahead of the older 旧组.
		assertTrue(await(() -> panel().getChildCount() == 3
				&& "新客户组".equals(((TextView) panel().getChildAt(1).findViewById(R.id.txv_groupname)).getText().toString())));
		assertTrue(storedGroups().containsAll(Arrays.asList("旧组", "新客户组")));
	}

	@Test
	public void newGroupNameMustNotBeEmpty() throws Exception {
		savedUser("空组名");
		open();
		// With no stored groups the panel holds only the "all" row.
		LayoutForInputActivity input = newGroupScreen(1);
		more(input);
		// Confirming with an empty name shows the tipcontent toast and leaves the input screen
		// open.
		assertEquals(str(R.string.tipcontent), toast());
		assertFalse(input.isFinishing());
	}

	@Test
	public void deleteAGroupByLongPress() throws Exception {
		savedUser("删组");
		group("甲组");
		group("乙组");
		open();
		assertEquals(Arrays.asList(str(R.string.all), "甲组", "乙组"), openPanel(3));
		groupRow(2).performLongClick();
		// The long press on 乙组 shows the delete_all_by_customer text; the left button confirms.
		assertTrue(showsIn(dialog().getWindow().getDecorView(), str(R.string.delete_all_by_customer)));
		tap(dialog(), R.id.alertmsg_left);
		assertTrue(await(() -> panel().getChildCount() == 2));
		assertEquals("甲组", ((TextView) panel().getChildAt(1).findViewById(R.id.txv_groupname)).getText().toString());
		// The backend now holds only 甲组.
		assertEquals(Arrays.asList("甲组"), storedGroups());
	}
}
