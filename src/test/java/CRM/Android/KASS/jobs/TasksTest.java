/*
 * Tests the task list and the add and edit screens. Tasks and customers are created through the
 * network classes, the app is opened at the task page, and each test taps or swipes through the
 * screens, then checks both what is shown and what the backend stores. The tall screen qualifier
 * keeps more rows laid out, because the row lookups search only list children that are on screen.
 * customerId must be set before task is called, and openTasks sets main, which row and the tests
 * use afterwards. Screens started for a result are closed through back, which hands their result
 * to the opener.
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
import CRM.Android.KASS.NEW.CustomerBrowseActivity;
import CRM.Android.KASS.NEW.DateTimePickerVpiDialog;
import CRM.Android.KASS.NEW.TaskAddActivity;
import CRM.Android.KASS.NEW.TaskLayoutActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.slidemenu.TasksManagerFragment;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "w360dp-h900dp")
public class TasksTest extends JobTestBase {
	/**
	 * Set by openTasks, and null until then.
	 */
	SlidingMenuActivity main;
	/**
	 * The customer that task attaches to each new task.
	 */
	String customerId;

	/** A task of the saved user, starting that many days from today at that hour. */
	Task task(String note, int days, int hour) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Only the hour and minute are set, so the seconds stay as the clock had them and the
		// minute-level format drops them; days -1 and hour 9 give yesterday at 09:00.
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		Task t = new Task();
		t.task_note = note;
		t.customer_id = customerId;
		t.task_progress = "未开始";
		t.start_time = Util.DateTimeToStringWithoutSecond(c.getTime());
		return (Task) ok(l -> new TaskNet(ctx(), account.token).insert(t, l));
	}

	/** A customer of the saved user, named as the app's customer screen names one. */
	String customer(String name) throws Exception {
		Customer c = new Customer();
		c.firstName = "";
		c.lastName = name;
		return ((Customer) ok(l -> new CustomerNet(ctx(), account.token).insert(c, l))).id;
	}

	List<Task> stored() throws Exception {
		TaskNet net = new TaskNet(ctx(), account.token);
		// queryList fills the net object's list, which getTaskList then returns.
		ok(l -> net.queryList(l));
		return net.getTaskList();
	}

	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Five moves at 10 ms steps split the path evenly, step i sitting i/5 of the way along;
		// going from 10 to 310 passes 70, 130, 190, 250 and 310.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Menu › tasks on a first visit: the guide is swiped right, then the list loads. */
	TasksManagerFragment openTasks() {
		main = startApp();
		TasksManagerFragment f = (TasksManagerFragment) menu(main, "rbtn_task", "task");
		View guide = f.getView().findViewById(R.id.task_guide);
		// The guide must be shown and laid out with a width before it can be swiped.
		assertTrue(await(() -> guide.isShown() && guide.getWidth() > 0));
		// Swipes across the guide at y 100, from 10 px in on the left to 10 px in on the right.
		drag(guide, 10, 100, guide.getWidth() - 10, 100);
		assertTrue(await(() -> !guide.isShown()));
		return f;
	}

	/** Waits for the screen to close, and hands its result to the screen that opened it. */
	static void back(Activity caller, Activity child) {
		// The message names the screen if await times out while it is still open.
		assertTrue("still open: " + child, await(child::isFinishing));
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static void tapRow(Activity a, int listId, String text) {
		ListView list = (ListView) a.findViewById(listId);
		// Waits for the adapter to hold rows before searching.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
		for (int i = 0; i < list.getChildCount(); i++)
			if (has(list.getChildAt(i), text)) {
				// A row's adapter position is its child index plus the first visible position.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		// Only rows on screen are searched, so a row scrolled out of view is reported as missing.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void browseOpenTasksGroupedByWhen() throws Exception {
		savedUser("任务员");
		customerId = customer("张三");
		// Yesterday, tomorrow and five days out are expected under the expired, tomorrow and later
		// headers; the task two days out is marked done on the backend and should not show.
		task("昨天的电话", -1, 9);
		task("明天的拜访", 1, 10);
		task("下周的回访", 5, 10);
		Task done = task("已办完", 2, 10);
		done.task_progress = "完成";
		// The done state is set by updating the stored task, which was created as not started.
		ok(l -> new TaskNet(ctx(), account.token).update(done.id, done, l));
		openTasks();
		assertTrue(await(() -> shows(main, "下周的回访")));
		assertTrue(shows(main, "昨天的电话") && shows(main, "明天的拜访") && shows(main, "张三"));
		assertTrue(shows(main, "已过期") && shows(main, "明天") && shows(main, "以后"));
		assertTrue(!shows(main, "已办完"));
	}

	@Test
	public void addATaskWithCustomerReminderAndStartTime() throws Exception {
		savedUser("任务员");
		customerId = customer("李四");
		openTasks();
		shadowOf(main).clickMenuItem(R.id.action_more);
		TaskAddActivity add = awaitScreen(TaskAddActivity.class);
		type(add, R.id.txt_note, "带合同去拜访");
		click(add, R.id.tr_6);
		CustomerBrowseActivity browse = awaitScreen(CustomerBrowseActivity.class);
		tapRow(browse, R.id.lv_customers, "李四");
		back(add, browse);
		click(add, R.id.tr_2);
		TaskLayoutActivity alert = awaitScreen(TaskLayoutActivity.class);
		// One hour ahead is stored as 3600000 ms, that is 60 × 60 × 1000, which is checked at the
		// end.
		tapRow(alert, R.id.lv_taskarray, "提前1小时");
		back(add, alert);
		click(add, R.id.tr_1);
		DateTimePickerVpiDialog picker = awaitScreen(DateTimePickerVpiDialog.class);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		assertTrue(await(() -> find(picker, DatePicker.class) != null && find(picker, TimePicker.class) != null));
		// Calendar months are zero-based, like DatePicker's, so the month passes straight through;
		// Calendar.DATE is the day of the month.
		find(picker, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		find(picker, TimePicker.class).setHour(15);
		find(picker, TimePicker.class).setMinute(30);
		click(picker, R.id.datetimepicker_ok);
		back(add, picker);
		// The expected text is the picked day followed by the 15:30 set on the time picker.
		String when = Util.DateTimeToStringYMD(day.getTime()) + " 15:30";
		assertTrue(shows(add, when) && shows(add, "提前1小时") && shows(add, "李四"));
		shadowOf(add).clickMenuItem(R.id.action_more);
		back(main, add);
		assertTrue(await(() -> shows(main, "带合同去拜访")));
		// With only this task stored, the first entry is the new task.
		Task saved = stored().get(0);
		assertEquals("带合同去拜访", saved.task_note);
		assertEquals(customerId, saved.customer_id);
		assertEquals("3600000", saved.alert_delta);
		// Cutting to 16 characters and turning a T into a space lets an ISO or a space-separated
		// date-time be compared to the minute.
		assertEquals(when, saved.start_time.substring(0, 16).replace('T', ' '));
	}

	/** True when the view or one of its children is a text view holding the text. */
	static boolean has(View v, String text) {
		// Matches on contains, so a view holding a longer text also counts.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (has(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	static <T extends View> T find(Activity a, Class<T> type) {
		return find(a.getWindow().getDecorView(), type);
	}

	static <T extends View> T find(View v, Class<T> type) {
		// Searches depth-first, checking the view itself before its children, and returns the
		// first match or null when there is none.
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The shown row of the task list whose note is that text. */
	View row(String note) {
		ListView list = (ListView) main.findViewById(R.id.lv_tasks);
		final View[] row = new View[1];
		assertTrue("no row " + note, await(() -> {
			// Cleared on every poll, so a row that has scrolled away is not kept; the last
			// matching child wins.
			row[0] = null;
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only the task_corner part of each row is searched for the note.
				View corner = list.getChildAt(i).findViewById(R.id.task_corner);
				if (corner != null && has(corner, note))
					row[0] = list.getChildAt(i);
			}
			return row[0] != null;
		}));
		return row[0];
	}

	static AlertMsgDialog dialog(String message) {
		// The latest dialog must be an AlertMsgDialog, or the cast throws.
		AlertMsgDialog d = (AlertMsgDialog) ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing() && has(d.getWindow().getDecorView(), message));
		return d;
	}

	@Test
	public void editATask() throws Exception {
		savedUser("任务员");
		customerId = customer("王五");
		task("初次电话", 5, 10);
		openTasks();
		row("初次电话").findViewById(R.id.task_corner).performClick();
		TaskAddActivity edit = awaitScreen(TaskAddActivity.class);
		assertTrue(await(() -> shows(edit, "王五") && shows(edit, "初次电话")));
		type(edit, R.id.txt_note, "改为上门拜访");
		click(edit, R.id.tr_1);
		DateTimePickerVpiDialog picker = awaitScreen(DateTimePickerVpiDialog.class);
		Calendar day = Calendar.getInstance();
		// Only the date changes, to tomorrow; the time picker is left as it is.
		day.add(Calendar.DATE, 1);
		assertTrue(await(() -> find(picker, DatePicker.class) != null));
		find(picker, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		click(picker, R.id.datetimepicker_ok);
		back(edit, picker);
		shadowOf(edit).clickMenuItem(R.id.action_more);
		back(main, edit);
		// Moving the only task to tomorrow brings in the tomorrow header and removes the later
		// one.
		assertTrue(await(() -> shows(main, "改为上门拜访") && shows(main, "明天") && !shows(main, "以后")));
		Task saved = stored().get(0);
		assertEquals("改为上门拜访", saved.task_note);
		assertEquals(Util.DateTimeToStringYMD(day.getTime()), saved.start_time.substring(0, 10));
	}

	@Test
	public void completeTasksBySwipeAndByTheDoneButton() throws Exception {
		savedUser("任务员");
		customerId = customer("赵六");
		task("滑动完成", 1, 9);
		task("按钮完成", 1, 11);
		task("留着", 3, 15);
		openTasks();
		View swiped = row("滑动完成");
		ListView list = (ListView) main.findViewById(R.id.lv_tasks);
		// The drag runs along the row's vertical middle, starting 10 px in and covering 60% of the
		// row's width.
		float y = swiped.getTop() + swiped.getHeight() / 2f;
		drag(list, 10, y, 10 + swiped.getWidth() * 0.6f, y);
		assertTrue(await(() -> !shows(main, "滑动完成")));
		row("按钮完成").findViewById(R.id.btn_done).performClick();
		assertTrue(await(() -> !shows(main, "按钮完成")));
		assertTrue(shows(main, "留着") && shows(main, "以后") && !shows(main, "明天"));
		// The stored list is expected to hold the kept task and the swiped task marked done, and
		// not the task completed with the button.
		List<Task> left = stored();
		assertEquals(2, left.size());
		assertEquals("留着", left.get(0).task_note);
		assertEquals("滑动完成", left.get(1).task_note);
		assertEquals("完成", left.get(1).task_progress);
	}

	@Test
	public void deleteATaskAfterConfirming() throws Exception {
		savedUser("任务员");
		customerId = customer("钱七");
		task("要删的任务", 2, 9);
		task("留下的任务", 2, 11);
		openTasks();
		row("要删的任务").findViewById(R.id.task_corner).performLongClick();
		// The confirmation carries the delete_task text; its left button confirms the delete.
		dialog(app().getString(R.string.delete_task)).findViewById(R.id.alertmsg_left).performClick();
		assertTrue(await(() -> !shows(main, "要删的任务")));
		assertTrue(shows(main, "留下的任务"));
		List<Task> left = stored();
		assertEquals(1, left.size());
		assertEquals("留下的任务", left.get(0).task_note);
	}

	@Test
	public void addTaskChecksNoteAndCustomer() throws Exception {
		savedUser("任务员");
		// The customer's id is not kept in customerId and no task is made, so the empty list's
		// button opens the add screen.
		customer("孙八");
		View empty = openTasks().getView().findViewById(R.id.emptyview_button);
		assertTrue(await(() -> empty.isShown()));
		empty.performClick();
		TaskAddActivity add = awaitScreen(TaskAddActivity.class);
		// Saving with no note shows the empty-note toast; a note of only spaces is refused the
		// same way below.
		shadowOf(add).clickMenuItem(R.id.action_more);
		assertEquals(app().getString(R.string.task_note_empty), toast());
		type(add, R.id.txt_note, "  ");
		shadowOf(add).clickMenuItem(R.id.action_more);
		assertEquals(app().getString(R.string.task_note_empty), toast());
		// A note with no customer chosen is refused with its own toast.
		type(add, R.id.txt_note, "没有客户的任务");
		shadowOf(add).clickMenuItem(R.id.action_more);
		assertEquals(app().getString(R.string.task_customer_empty), toast());
		// After three refusals the screen is still open and nothing has been stored.
		assertTrue(!add.isFinishing() && stored().isEmpty());
	}
}
