/*
 * Drives the team grid screen and the task detail screen, each opened directly with an Intent
 * rather than reached through the app's own navigation. Each test first stores its data through
 * GroupNet or TaskNet, then calls startApp and open. It then asserts on the views, on the screens
 * that next returns after clicks, and on the records queried back from the server.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.next;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.jobs.CustomerScreensTest.open;
import static CRM.Android.KASS.jobs.CustomerScreensTest.returnTo;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.newCustomer;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.GroupActivity;
import CRM.Android.KASS.NEW.GroupMemberActivity;
import CRM.Android.KASS.NEW.SystemContactsForInviteActivity;
import CRM.Android.KASS.NEW.TaskAddActivity;
import CRM.Android.KASS.NEW.TaskDetailActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.util.Arrays;

import org.junit.Test;

/** GroupActivity and TaskDetailActivity, which nothing in the app starts, started by the host. */
public class TeamAndTaskScreensTest extends JobTestBase {

	/** The grid cell at position i, once the grid shows n cells. */
	static View cell(GroupActivity group, int n, int i) {
		// The wait needs both the adapter count and the child count to equal n, so every cell has
		// been laid out before getChildAt(i) is read; with fewer children getChildAt could return
		// null.
		GridView grid = (GridView) group.findViewById(R.id.gdv_group);
		assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n && grid.getChildCount() == n));
		return grid.getChildAt(i).findViewById(R.id.image_grouper);
	}

	@Test
	public void teamMembersOpenAndInvite() throws Exception {
		savedUser("何队长");
		// The second account is invited and accepts before startApp, so the grid loads with two
		// members.
		Account b = signUp(newPhone(), "小冯");
		ok(l -> new GroupNet(ctx(), account.token).add(Arrays.asList(b.user.phone), l));
		ReportsTest.accept(b);
		startApp();
		GroupActivity group = open(GroupActivity.class, new Intent());
		// Three cells means the two members plus the last cell, which opens the invite screen
		// instead of a profile.
		cell(group, 3, 0);
		assertTrue(shows(group, "何队长") && shows(group, "小冯"));
		assertEquals(View.GONE, group.findViewById(R.id.emptyview).getVisibility());
		// Cell 0 is the member who joined last, as the "user" extra checked below shows.
		cell(group, 3, 0).performClick();
		GroupMemberActivity member = (GroupMemberActivity) next();
		assertEquals("小冯", ((UserInfo) member.getIntent().getSerializableExtra("user")).name);
		// Cell 2 is the last cell, so clicking it opens the contacts picker marked as coming from
		// "group".
		cell(group, 3, 2).performClick();
		SystemContactsForInviteActivity invite = (SystemContactsForInviteActivity) next();
		assertEquals("group", invite.getIntent().getStringExtra("from"));
		shadowOf(group).clickMenuItem(android.R.id.home);
		assertTrue(next() instanceof SlidingMenuActivity);
	}

	@Test
	public void taskDetailShowsAndEditsTheTask() throws Exception {
		savedUser("吕销售");
		Task t = new Task();
		t.task_note = "送样品";
		t.start_time = "2030-05-01 09:30";
		// The alert offset is in milliseconds: 900000 / 60000 = 15 minutes, which the detail
		// screen must show as 提前15分钟.
		t.alert_delta = "900000";
		t.customer_id = newCustomer(account.token, "郭七");
		String id = ((Task) ok(l -> new TaskNet(ctx(), account.token).insert(t, l))).id;
		startApp();
		// The task is read back from the server so that the extra carries the fields as stored,
		// including the start time the server returns in full.
		Task stored = (Task) ok(l -> new TaskNet(ctx(), account.token).query(id, l));
		TaskDetailActivity detail = open(TaskDetailActivity.class,
				new Intent().putExtra("type", "type_task").putExtra("ex_task", stored));
		assertEquals("送样品", text(detail, R.id.txt_note));
		assertEquals("2030-05-01 09:30:00", text(detail, R.id.txv_starttime)); // the backend gives datetimes back in full
		assertEquals("提前15分钟", text(detail, R.id.txv_alterdelta));
		assertEquals("郭七", text(detail, R.id.btn_for_customer));

		// On the detail screen action_more opens the edit screen; on the edit screen the same menu
		// id saves the task and finishes it.
		shadowOf(detail).clickMenuItem(R.id.action_more);
		TaskAddActivity edit = (TaskAddActivity) next();
		type(edit, R.id.txt_note, "送样品并报价");
		shadowOf(edit).clickMenuItem(R.id.action_more);
		assertTrue(await(edit::isFinishing));
		// The edited note must show on the detail screen after returning, and also in a fresh
		// server query, so both the screen and the stored task are checked.
		returnTo(detail, edit);
		assertEquals("送样品并报价", text(detail, R.id.txt_note));
		assertEquals("送样品并报价", ((Task) ok(l -> new TaskNet(ctx(), account.token).query(id, l))).task_note);
	}
}
