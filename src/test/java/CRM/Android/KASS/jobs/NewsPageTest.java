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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.TimerShafts;
import CRM.Android.KASS.NEW.NewPageViewActivity;
import CRM.Android.KASS.NEW.WebViewActivity;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Home/news page jobs H1–H6: Menu › news (NewPageFragment) and the customer pool. */
public class NewsPageTest extends TeamJobBase {

	static String order(Account owner, String title) throws Exception {
		Order o = new Order();
		o.order_title = title;
		o.price = "100";
		o.is_share = "0";
		return ((Order) ok(l -> new OrderNet(ctx(), owner.token).insert(o, l))).id;
	}

	Account colleague;

	/** The saved user and a colleague in one team; the colleague has an order. Opens Menu › news. */
	ListView openNews(SlidingMenuActivity[] main) throws Exception {
		savedUser("甲");
		colleague = signUp(newPhone(), "乙");
		join(account, colleague);
		order(colleague, "大单");
		main[0] = startApp();
		Fragment news = menu(main[0], "rbtn_newspage", "newspage");
		ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.pull_to_refresh_listview))
				.getRefreshableView();
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 1));
		return list;
	}

	@Test
	public void h1TheTimelineShowsTheTeamsEventsByDayAndPages() throws Exception {
		SlidingMenuActivity[] main = new SlidingMenuActivity[1];
		ListView list = openNews(main);
		assertEquals(LocalDate.now().toString(), text(row(list, 0), R.id.date));
		assertEquals("乙", text(row(list, 0), R.id.order_name));
		assertEquals("乙", text(row(list, 1), R.id.text));
		assertEquals("加入了团队", text(row(list, 1), R.id.textcontent));
		assertEquals("邀请了", text(row(list, 2), R.id.text));
		assertEquals("乙", text(row(list, 2), R.id.textcontent));

		PullToRefreshListView pullView = (PullToRefreshListView) list.getParent();
		order(colleague, "二单");
		pull(pullView, true);
		assertTrue(await(() -> list.getAdapter().getCount() == 4 + 1));
		pull(pullView, false);
		assertTrue(await(() -> "这已经是最后一条数据了".equals(toast())));
		assertEquals(4 + 1, list.getAdapter().getCount());
	}
}
