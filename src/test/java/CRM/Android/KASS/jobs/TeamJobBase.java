package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.net.GroupNet;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Arrays;
import java.util.List;


/** Helpers of the home page and team job tests. */
public abstract class TeamJobBase extends JobTestBase {

	/** inviter adds invitee to the team and the invitee accepts, both through GroupNet. */
	@SuppressWarnings("unchecked")
	static void join(Account inviter, Account invitee) throws Exception {
		ok(l -> new GroupNet(ctx(), inviter.token).add(Arrays.asList(invitee.user.phone), l));
		GroupNet net = new GroupNet(ctx(), invitee.token);
		GroupMessages m = ((List<GroupMessages>) ok(net::getAllMessages)).get(0);
		ok(l -> net.accept(m.id, m.group_id, m.receiver.split("_")[1], l));
	}

	/** Scrolls the list to its top (or end) and drags it down (or up) past the refresh distance, as a finger does. */
	static void pull(PullToRefreshBase<ListView> view, boolean down) {
		ListView list = view.getRefreshableView();
		int at = down ? 0 : list.getCount() - 1;
		scrollTo(list, at);
		for (int i = 0; i < 100 && (down ? list.getChildAt(0).getTop() < 0
				: list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight()); i++) {
			scroll(list, down ? -10 : 10);
		}
		float y = view.getHeight() / 2f, d = 6 * 56 * view.getResources().getDisplayMetrics().density * (down ? 1 : -1);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 12; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20, y + d * i / 12, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, 20, y + d, 0));
	}

	static void scroll(ListView list, int dy) {
		list.scrollListBy(dy);
		await(() -> true);
	}

	/** Scrolls the list until the item at (list) position at is shown. */
	static void scrollTo(ListView list, int at) {
		for (int i = 0; i < 100 && (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()); i++) {
			scroll(list, (at < list.getFirstVisiblePosition() ? -1 : 1) * list.getHeight() / 2);
		}
	}

	/** Scrolls the list to the adapter's item at position (after the list's headers) and returns its row. */
	static View row(ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		await(() -> list.getChildCount() > 0);
		scrollTo(list, at);
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** Lets the main looper and the background tasks run for a while, when nothing shows that they are done. */
	static void settle() {
		for (int i = 0; i < 20; i++) {
			await(() -> true);
		}
	}
}
