/*
 * Robolectric tests of the team task calendar, run against the app's network helpers and screens.
 * team() builds a two-person team and task() inserts dated tasks, both with server tokens.
 * openCalendar() seeds fixed tasks and opens the report screen, so it needs team() first, because
 * it posts tasks with staff's token. card(), cell() and mark() then look through the calendar
 * pager's views to read each day's done or not-done icon. tapRow() waits for a list row with the
 * given text and then clicks it.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.jobs.TasksTest.drag;
import static CRM.Android.KASS.jobs.TasksTest.find;
import static CRM.Android.KASS.jobs.TasksTest.has;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.CalendarOfDayActivity;
import CRM.Android.KASS.NEW.tasksOfDayActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.Util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wt.calendarcard.CalendarCard;
import com.wt.calendarcard.CalendarCardPager;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.CheckableLayout;

import dev.dworks.widgets.dateslider.SliderContainer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The team task calendar of Menu › task report, open to a team's leader. */
public class CalendarTest extends JobTestBase {
	/**
	 * Set only by openCalendar(); card(), mark() and the tests read views from it, so they work
	 * only after that call.
	 */
	SlidingMenuActivity main;
	Account staff;
	/**
	 * Every task date and every card lookup is an offset from this one instance, so seeded tasks
	 * and the cards searched for refer to the same month.
	 */
	Calendar month = Calendar.getInstance();

	/** The saved user leads a team that "员工" joined, the app's way (invite, then accept). */
	@SuppressWarnings("unchecked")
	void team() throws Exception {
		savedUser("老板");
		staff = signUp(newPhone(), "员工");
		// The leader invites staff by phone number; staff then reads its own group messages and
		// accepts the invitation with that message's ids.
		ok(l -> new GroupNet(ctx(), account.token).add(Arrays.asList(staff.user.phone), l));
		GroupNet net = new GroupNet(ctx(), staff.token);
		// get(0) relies on the invitation being the first message the freshly signed-up staff
		// account holds.
		GroupMessages m = ((List<GroupMessages>) ok(net::getAllMessages)).get(0);
		ok(l -> net.accept(m.id, m.group_id, staff.user.phone, l));
	}

	Task task(Account who, String note, int monthOffset, int day, int hour, boolean done) throws Exception {
		// Cloned so that moving fields here never shifts the shared month used by other calls.
		Calendar c = (Calendar) month.clone();
		// The month is moved before the day and hour are set: offset 1, day 5, hour 10 gives the
		// 5th of next month at 10:30.
		c.add(Calendar.MONTH, monthOffset);
		c.set(Calendar.DATE, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 30);
		Task t = new Task();
		t.task_note = note;
		// The progress text decides the task's state: "完成" for done, "未开始" otherwise.
		t.task_progress = done ? "完成" : "未开始";
		// The start time has no seconds; the day screen later lists a 9:30 task under its "09:00"
		// row.
		t.start_time = Util.DateTimeToStringWithoutSecond(c.getTime());
		return (Task) ok(l -> new TaskNet(ctx(), who.token).insert(t, l));
	}

	/** Five tasks of the team, then more of the member's (the newest, listed first), then Menu › task report. */
	void openCalendar(int more) throws Exception {
		// Day 10 gets one done task; day 12 gets the leader's undone 9:30 task and staff's done
		// 14:30 task; day 13 gets an undone task; next month's 5th gets a done one.
		task(account, "甲的完成", 0, 10, 9, true);
		task(account, "甲的电话", 0, 12, 9, false);
		task(staff, "乙的回访", 0, 12, 14, true);
		task(account, "十三号的任务", 0, 13, 11, false);
		task(staff, "乙的下月任务", 1, 5, 10, true);
		// Extra staff tasks fall on days 2 to more+1 at 8:30; with more = 9 that is days 2 to 10,
		// so staff owns 11 tasks in all.
		for (int i = 1; i <= more; i++)
			task(staff, "乙的旧任务" + i, 0, 1 + i, 8, false);
		main = startApp();
		menu(main, "rbtn_task_report", "timesSquareReport");
	}

	/**
	 * Scans the pager's current child cards for the one whose shown month equals month + offset,
	 * comparing the month field only. Returns null while that month's card is not a child of the
	 * pager.
	 */
	CalendarCard card(int monthOffset) {
		Calendar want = (Calendar) month.clone();
		want.add(Calendar.MONTH, monthOffset);
		CalendarCardPager pager = (CalendarCardPager) main.findViewById(R.id.calendarCard1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			CalendarCard card = (CalendarCard) pager.getChildAt(i);
			if (card.getDateDisplay().get(Calendar.MONTH) == want.get(Calendar.MONTH))
				return card;
		}
		return null;
	}

	static CheckableLayout cell(CalendarCard card, int day) {
		// Widens the card to ViewGroup so the recursive search below does the work.
		return cell((ViewGroup) card, day);
	}

	/**
	 * Depth-first search for the enabled cell whose CardGridItem tag has this day of month;
	 * disabled cells are passed over even when the day matches, and the search never descends into
	 * a cell. When a subgroup holds a match, it is searched a second time to return it. Returns
	 * null when no cell is found.
	 */
	static CheckableLayout cell(ViewGroup group, int day) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof CheckableLayout && v.isEnabled() && ((CardGridItem) v.getTag()).getDayOfMonth() == day)
				return (CheckableLayout) v;
			if (v instanceof ViewGroup && !(v instanceof CheckableLayout) && cell((ViewGroup) v, day) != null)
				return cell((ViewGroup) v, day);
		}
		return null;
	}

	/** The done (ok) or not-done (no) mark a day shows, or null. */
	Integer mark(int monthOffset, int day) {
		CalendarCard card = card(monthOffset);
		if (card == null)
			return null;
		// Assumes the mark image is the cell's third child. cell() must find the day, or this line
		// throws.
		ImageView img = (ImageView) cell(card, day).getChildAt(2);
		// The Robolectric shadow gives the resource id the drawable was made from, which the tests
		// compare with the library's ok and no ids.
		return img.getDrawable() == null ? null : shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	static void tapRow(ListView list, String text) {
		// Waits until some attached row contains the text, then looks the index up again.
		// performItemClick needs the adapter position, so the first visible position is added to
		// the child index.
		assertTrue("no row " + text, await(() -> row(list, text) >= 0));
		int i = row(list, text);
		list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
	}

	/**
	 * Checks attached children only, so a row scrolled out of view gives -1.
	 */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (has(list.getChildAt(i), text))
				return i;
		return -1;
	}

	@Test
	public void theTeamCalendarMarksEachDayDoneOrNot() throws Exception {
		team();
		openCalendar(0);
		int ok = com.wt.calendar_card.R.drawable.ok, no = com.wt.calendar_card.R.drawable.no;
		// Only the first check waits, since the marks appear once tasks load; after that the
		// remaining cells are read at once.
		assertTrue(await(() -> Integer.valueOf(ok).equals(mark(0, 10))));
		// Day 12 mixes a done task and an undone one and shows the not-done mark.
		assertEquals(Integer.valueOf(no), mark(0, 12));
		assertEquals(Integer.valueOf(no), mark(0, 13));
		// Day 20 has no tasks, so its image has no drawable.
		assertNull(mark(0, 20));
		CalendarCardPager pager = (CalendarCardPager) main.findViewById(R.id.calendarCard1);
		int current = pager.getCurrentItem();
		// A right-to-left drag across the pager moves it one page on, to next month's card.
		drag(pager, pager.getWidth() - 10, 200, 10, 200);
		assertTrue(await(() -> pager.getCurrentItem() == current + 1));
		assertTrue(await(() -> Integer.valueOf(ok).equals(mark(1, 5))));
	}

	@Test
	public void oneDaysTasksByHourWithTheDateSlider() throws Exception {
		team();
		openCalendar(0);
		// Waits for a mark, meaning the tasks have loaded, before tapping the day.
		assertTrue(await(() -> mark(0, 12) != null));
		cell(card(0), 12).performClick();
		CalendarOfDayActivity day = awaitScreen(CalendarOfDayActivity.class);
		ListView list = (ListView) day.findViewById(R.id.lv_tasks);
		// The day screen lists hour rows; the 9:30 and 14:30 tasks sit under "09:00" and "14:00".
		assertTrue(await(() -> shows(day, "09:00") && shows(day, "14:00")));
		tapRow(list, "09:00");
		tapRow(list, "14:00");
		// Opening the rows shows each task's note and its owner's name.
		assertTrue(await(() -> shows(day, "甲的电话") && shows(day, "乙的回访") && shows(day, "员工") && shows(day, "老板")));
		SliderContainer slider = find(day, SliderContainer.class);
		// The slider's third child moves to the next day, the 13th, which has only an 11:00 task.
		slider.getChildAt(2).performClick();
		assertTrue(await(() -> shows(day, "11:00") && !shows(day, "14:00")));
		tapRow(list, "11:00");
		assertTrue(await(() -> shows(day, "十三号的任务")));
	}

	@Test
	public void aMembersTasksOpenAtTheTappedOne() throws Exception {
		team();
		// Nine more staff tasks give the member list 11 rows, so the tapped one is not first.
		openCalendar(9);
		assertTrue(await(() -> mark(0, 12) != null));
		cell(card(0), 12).performClick();
		CalendarOfDayActivity day = awaitScreen(CalendarOfDayActivity.class);
		ListView list = (ListView) day.findViewById(R.id.lv_tasks);
		tapRow(list, "14:00");
		tapRow(list, "乙的回访");
		tasksOfDayActivity member = awaitScreen(tasksOfDayActivity.class);
		ListView tasks = (ListView) member.findViewById(R.id.lv_tasks);
		// The member screen's title is the task owner's name.
		assertEquals("员工", ((TextView) member.findViewById(R.id.textview)).getText().toString());
		assertTrue(await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 11));
		// A first visible position above 0 shows the list was scrolled to the tapped task.
		assertTrue(await(() -> tasks.getFirstVisiblePosition() > 0 && shows(member, "乙的回访")));
	}
}
