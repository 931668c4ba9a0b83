/*
 * Tests the news timeline and the customer pool against the live backend. openNews builds the
 * shared setup: the saved user, a colleague signed up and joined to the same team, one order by
 * the colleague and, optionally, a published news item. It then opens the news section and waits
 * for the list to fill, and it sets colleague, main and news, which later helpers use, so openNews
 * must run before openPool. Tests add data through the net classes, drive rows with clicks and
 * pulls, and check both the rows and the server's view. Pool customers carry the run's phone in
 * their names so that rows from other users stay apart.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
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

import CRM.Android.KASS.AppDriver;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.TimerShafts;
import CRM.Android.KASS.NEW.NewPageViewActivity;
import CRM.Android.KASS.NEW.WebViewActivity;
import CRM.Android.KASS.http.REST;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

/** The home (news) page: Menu › news (NewPageFragment) and the customer pool. */
public class NewsPageTest extends TeamJobBase {

	static String order(Account owner, String title) throws Exception {
		Order o = new Order();
		o.order_title = title;
		o.price = "100";
		o.is_share = "0";
		// An unshared order priced 100 for owner; its id is returned.
		return ((Order) ok(l -> new OrderNet(ctx(), owner.token).insert(o, l))).id;
	}

	/**
	 * Set by openNews and read by the tests; news is what openPool clicks through.
	 */
	Account colleague;
	SlidingMenuActivity main;
	Fragment news;

	/** Publishes a news item as the operators do (the backend stand-in's /admin/news). */
	static void publish(String title, String url) throws Exception {
		JSONObject item = new JSONObject().put("title", title).put("url", url);
		// Any status other than 200 fails the test during setup.
		assertEquals(200, REST.post("http://www.crm-service.example/admin/news", item.toString()).getResponse().getStatusLine().getStatusCode());
	}

	/**
	 * The saved user and a colleague in one team (an Invite and an Invited row); the colleague has an
	 * order, and a news item is published when newsTitle is given. Opens Menu › news.
	 */
	ListView openNews(String newsTitle, String newsUrl) throws Exception {
		savedUser("甲");
		colleague = signUp(newPhone(), "乙");
		// Joining the two accounts gives the timeline its invite and join rows.
		join(account, colleague);
		order(colleague, "大单");
		if (newsTitle != null) {
			publish(newsTitle, newsUrl);
		}
		main = startApp();
		news = menu(main, "rbtn_newspage", "newspage");
		ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.pull_to_refresh_listview))
				.getRefreshableView();
		// Three event rows (the order, the join and the invite) or four with news. The wait asks
		// for one more adapter entry, leaving room for a non-row entry such as a header view that
		// getCount includes.
		int rows = newsTitle == null ? 3 : 4;
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows + 1));
		return list;
	}

	@Test
	public void theTimelineShowsTheTeamsEventsByDayAndPages() throws Exception {
		ListView list = openNews(null, null);
		// Row 0 is the newest event, the colleague's order, and carries today's date header. Later
		// rows of the same day hide it, as checked for row 2.
		assertEquals(LocalDate.now().toString(), text(row(list, 0), R.id.date));
		assertEquals("乙", text(row(list, 0), R.id.order_name));
		assertEquals("乙", text(row(list, 1), R.id.text));
		assertEquals("加入了团队", text(row(list, 1), R.id.textcontent));
		assertEquals("邀请了", text(row(list, 2), R.id.text));
		assertEquals("乙", text(row(list, 2), R.id.textcontent));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.newpageheader).getVisibility());

		// The refreshable list sits two parents below the PullToRefreshListView.
		PullToRefreshListView pullView = (PullToRefreshListView) list.getParent().getParent();
		int count = list.getAdapter().getCount();
		order(colleague, "二单");
		pull(pullView, true);
		// An order made after the load shows up only after a pull-down refresh, adding exactly one
		// row.
		assertTrue(await(() -> list.getAdapter().getCount() == count + 1));
		pull(pullView, false);
		// Pulling up with nothing older only shows a toast and adds no row.
		assertTrue(await(() -> "这已经是最后一条数据了".equals(toast())));
		assertEquals(count + 1, list.getAdapter().getCount());
	}

	@Test
	public void aLikeOfAColleaguesOrderCountsAndASecondVoteIsRefused() throws Exception {
		ListView list = openNews(null, null);
		row(list, 0).findViewById(R.id.good_layout).performClick();
		assertTrue(await(() -> "1".equals(text(row(list, 0), R.id.order_good_text))));
		// After the like, a dislike on the same row is refused with a toast and its label stays as
		// it was.
		row(list, 0).findViewById(R.id.bad_layout).performClick();
		assertTrue(await(() -> "您已经评价过了".equals(toast())));
		assertEquals("踩", text(row(list, 0), R.id.order_bad_text));

		IndexNet net = new IndexNet(ctx(), account.token);
		// timerShafts fills the net's list, which is read next; its first entry is the liked
		// order.
		ok(net::timerShafts);
		TimerShafts first = net.getTimerShaftsList().get(0);
		assertEquals("1", first.up);
		assertEquals("up", first.up_down);
		// Only the up vote was stored, so down stays null.
		assertNull(first.down);
	}

	@Test
	public void aNewsRowOpensItsPageInAWebView() throws Exception {
		// phone makes the URL unique to this test's user.
		String url = "http://www.crm-app.example/news/" + phone + ".html";
		ListView list = openNews("新品发布会", url);
		assertEquals("新品发布会", text(row(list, 0), R.id.text_new));
		row(list, 0).findViewById(R.id.system_corner).performClick();
		WebViewActivity page = awaitScreen(WebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wvw_news);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// the web engine reports a failed load
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The page client answers a failed load with a
		// toast.
		assertEquals("加载失败", toast());
	}

	@Test
	public void theDailyCheckInCountsOncePerDay() throws Exception {
		openNews(null, null);
		View bar = news.getView().findViewById(R.id.newpage_data);
		assertTrue(await(() -> "0".equals(text(bar, R.id.text))));
		// image3 is the check-in, and the text view above counts check-ins.
		bar.findViewById(R.id.image3).performClick();
		assertTrue(await(() -> "1".equals(text(bar, R.id.text))));
		bar.findViewById(R.id.image3).performClick();
		// settle gives a second check-in's work time to finish before the count is read.
		settle();
		assertEquals("1", text(bar, R.id.text));
		// The server's count agrees: one check-in for the day.
		assertEquals("1", ok(new IndexNet(ctx(), account.token)::checkCount));
	}

	/** The pool screen from the news page's pool image, with its list once a row of customer shows. */
	ListView openPool(String customer) {
		// image1 opens the pool screen.
		news.getView().findViewById(R.id.image1).performClick();
		NewPageViewActivity pool = awaitScreen(NewPageViewActivity.class);
		ListView list = ((PullToRefreshListView) pool.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// The pool loads after the screen opens, so the wait is for a named row.
		assertTrue(await(() -> rowOf(list, customer) != null));
		return list;
	}

	/** The shown row of the pool list whose customer is name, or null. */
	static View rowOf(ListView list, String name) {
		// The adapter is absent until the first load.
		if (list.getAdapter() == null) {
			return null;
		}
		// The bound leaves header and footer views out of the count; for example, 5 adapter
		// entries with one header and one footer give 3 rows.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View row = row(list, i);
			if (name.equals(text(row, R.id.item_customername))) {
				return row;
			}
		}
		return null;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void thePoolShowsWhoReleasedWhichCustomer() throws Exception {
		openNews(null, null);
		// The phone suffix keeps these names apart from other runs' customers in the shared pool.
		String theirs = "孙" + phone, mine = "周" + phone;
		ok(l -> new IndexNet(ctx(), colleague.token).addSeaCustomer(newCustomer(colleague.token, theirs), l));
		ok(l -> new IndexNet(ctx(), account.token).addSeaCustomer(newCustomer(account.token, mine), l));
		ListView list = openPool(theirs);
		assertEquals("乙", text(rowOf(list, theirs), R.id.item_myname));
		// A customer another user released shows that user's name and the claim button, while
		// one's own shows the self label and the withdraw button.
		assertEquals("领取", text(rowOf(list, theirs), R.id.item_button));
		assertEquals("我", text(rowOf(list, mine), R.id.item_myname));
		assertEquals("放弃", text(rowOf(list, mine), R.id.item_button));

		String later = "吴" + phone;
		ok(l -> new IndexNet(ctx(), colleague.token).addSeaCustomer(newCustomer(colleague.token, later), l));
		// A pull-down reloads the list and shows a customer added after it loaded.
		pull((PullToRefreshListView) list.getParent().getParent(), true);
		assertTrue(await(() -> rowOf(list, later) != null));
		// the pool is shared by every user of the backend: take these customers back out of it
		for (Object[] entry : new Object[][] {{colleague, theirs}, {account, mine}, {colleague, later}}) {
			// Each entry pairs the account that added the customer with its name. Deletion runs as
			// that account and matches the pooled customer's firstName.
			IndexNet net = new IndexNet(ctx(), ((Account) entry[0]).token);
			for (Customer c : (List<Customer>) ok(l -> net.allCustomerSea(null, l))) {
				if (entry[1].equals(c.getCustomer().firstName)) {
					ok(l -> net.deleteSeaCustomer(c.id, l));
				}
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pullingUpThePoolLoadsTheRowsAfterTheLast() throws Exception {
		openNews(null, null);
		IndexNet net = new IndexNet(ctx(), account.token);
		String oldest = "钱" + phone;
		ok(l -> net.addSeaCustomer(newCustomer(account.token, oldest), l));
		// Twenty later additions keep the oldest customer out of the first load, as checked next.
		for (int i = 0; i < 20; i++) {
			String name = "郑" + i + phone;
			ok(l -> net.addSeaCustomer(newCustomer(account.token, name), l));
		}
		ListView list = openPool("郑19" + phone);
		assertNull(rowOf(list, oldest));
		// A pull-up loads the rows after the last one shown, which brings in the oldest.
		pull((PullToRefreshListView) list.getParent().getParent(), false);
		assertTrue(await(() -> rowOf(list, oldest) != null));
		// the pool is shared by every user of the backend: take these customers back out of it
		for (List<Customer> mine; !(mine = ((List<Customer>) ok(l -> net.allCustomerSea(null, l))).stream()
				.filter(c -> c.getCustomer().firstName.endsWith(phone)).collect(Collectors.toList())).isEmpty();) {
			// The enclosing loop queries again after each round of deletes and stops only when no
			// name with this run's phone is found, so customers one query did not return are also
			// removed.
			for (Customer c : mine) {
				ok(l -> net.deleteSeaCustomer(c.id, l));
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void claimingAPooledCustomerAndWithdrawingOnesOwn() throws Exception {
		openNews(null, null);
		String theirs = "孙" + phone, mine = "周" + phone;
		ok(l -> new IndexNet(ctx(), colleague.token).addSeaCustomer(newCustomer(colleague.token, theirs), l));
		ok(l -> new IndexNet(ctx(), account.token).addSeaCustomer(newCustomer(account.token, mine), l));
		ListView list = openPool(theirs);
		rowOf(list, theirs).findViewById(R.id.item_button).performClick();
		// Claiming shows a success toast and removes the row from the pool list.
		assertTrue(await(() -> "领取客户成功".equals(toast()) && rowOf(list, theirs) == null));
		rowOf(list, mine).findViewById(R.id.item_button).performClick();
		// Withdrawing one's own customer removes its row as well.
		assertTrue(await(() -> rowOf(list, mine) == null));

		List<Customer> pool = (List<Customer>) ok(l -> new IndexNet(ctx(), account.token).allCustomerSea(null, l));
		// Both customers leave the pool and end up in the user's own customer list.
		assertFalse(pool.stream().anyMatch(c -> theirs.equals(c.getCustomer().firstName) || mine.equals(c.getCustomer().firstName)));
		List<Customer> own = (List<Customer>) ok(new CustomerNet(ctx(), account.token)::queryAll);
		assertTrue(own.stream().anyMatch(c -> theirs.equals(c.firstName)));
		assertTrue(own.stream().anyMatch(c -> mine.equals(c.firstName)));
	}

	@Test
	public void votesOnOnesOwnOrderAndNewsWithoutALinkAreIgnored() throws Exception {
		savedUser("甲");
		order(account, "自己的单");
		// A null URL publishes news with no link.
		publish("通知" + phone, null);
		main = startApp();
		news = menu(main, "rbtn_newspage", "newspage");
		ListView list = ((PullToRefreshListView) news.getView().findViewById(R.id.pull_to_refresh_listview))
				.getRefreshableView();
		// Two rows, the news item and the user's own order, plus the extra adapter entry.
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2 + 1));
		row(list, 1).findViewById(R.id.good_layout).performClick();
		row(list, 1).findViewById(R.id.bad_layout).performClick();
		// Votes on one's own order and a tap on linkless news should have no effect.
		row(list, 0).findViewById(R.id.system_corner).performClick();
		settle();
		assertEquals("我", text(row(list, 1), R.id.order_name));
		assertEquals("赞", text(row(list, 1), R.id.order_good_text));
		assertEquals("踩", text(row(list, 1), R.id.order_bad_text));
		assertNull(toast());
		// No screen was started by any of those taps.
		assertNull(AppDriver.next());
	}
}
