/*
 * Tests the team page reached from the sliding menu and the screens it opens: the member grid, a
 * member's profile, inviting phone contacts in the app or by SMS, the join requests list, and
 * leaving the team. Accounts and team links are set up through GroupNet before the app starts.
 * Results are checked on screen and again on the server through members and requests. A
 * ContentProvider registered under the contacts authority supplies the phone contacts that the
 * invite picker lists.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.newPhone;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static CRM.Android.KASS.net.NetTestBase.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.NEW.GroupInvitedActivity;
import CRM.Android.KASS.NEW.GroupInvitedaddActivity;
import CRM.Android.KASS.NEW.GroupMemberActivity;
import CRM.Android.KASS.NEW.SendSMSActivity;
import CRM.Android.KASS.NEW.SystemContactsForInviteActivity;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** The team: Menu › team (GroupFragment) and the screens it opens. */
public class TeamPageTest extends TeamJobBase {

	/** The phone's contacts, as the contacts provider serves its phone rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds, in the cursor's column order, a display name, a number, a contact id and
		 * a photo id; tests add rows before the picker queries.
		 */
		final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID});
			rows.forEach(cursor::addRow);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The fields main and team are set by openTeam and reused by later steps of the same test,
	 * such as comeBack(main) and the lookups on team.getView().
	 */
	SlidingMenuActivity main;
	Fragment team;

	/** Opens Menu › team and waits for its grid to load. */
	GridView openTeam() {
		main = startApp();
		team = menu(main, "rbtn_team", "team");
		GridView grid = (GridView) team.getView().findViewById(R.id.gdv_group);
		// Only the adapter is awaited here; names waits separately until the cells are laid out.
		assertTrue(await(() -> grid.getAdapter() != null));
		return grid;
	}

	/** The names shown in the team grid, the last ("add") cell left out. */
	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		// The await holds until every adapter item has a child view. The loop then stops one short
		// of the count, so two members give three children and two names.
		await(() -> grid.getChildCount() == grid.getAdapter().getCount());
		for (int i = 0; i < grid.getChildCount() - 1; i++) {
			names.add(text(grid.getChildAt(i), R.id.txv_name));
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	static int members(Account a) throws Exception {
		// Counts the users that GroupNet.show returns for the account; an account without a team
		// gets 0, as the leaving test expects.
		return ((List<UserInfo>) ok(new GroupNet(ctx(), a.token)::show)).size();
	}

	@SuppressWarnings("unchecked")
	static List<GroupMessages> requests(Account a) throws Exception {
		return (List<GroupMessages>) ok(new GroupNet(ctx(), a.token)::getAllMessages);
	}

	/** Pauses and resumes the screen, as when the user comes back to it. */
	static void comeBack(Activity activity) {
		// Activity keeps its Instrumentation in the private field mInstrumentation, so it is read
		// by reflection. The screen is then paused and resumed as if the user came back, which is
		// what makes the team grid reload in these tests.
		Instrumentation host = ReflectionHelpers.getField(activity, "mInstrumentation");
		host.callActivityOnPause(activity);
		host.callActivityOnResume(activity);
	}

	@Test
	public void theTeamGridShowsTheMembersAndReloadsOnResume() throws Exception {
		savedUser("甲");
		join(account, signUp(newPhone(), "乙"));
		GridView grid = openTeam();
		// The member who joined later is listed first, ahead of the saved user.
		assertEquals(Arrays.asList("乙", "甲"), names(grid));
		assertEquals(View.GONE, team.getView().findViewById(R.id.emptyview).getVisibility());

		// The third member joins while the page is open; the grid is only expected to show that
		// member after comeBack.
		join(account, signUp(newPhone(), "丙"));
		comeBack(main);
		assertTrue(await(() -> names(grid).size() == 3));
		assertEquals(Arrays.asList("丙", "乙", "甲"), names(grid));
	}

	@Test
	public void aMembersProfileShowsNamePhoneAndMood() throws Exception {
		savedUser("甲");
		Account colleague = signUp(newPhone(), "乙");
		UserInfoNet net = new UserInfoNet(ctx(), colleague.token);
		// The colleague's current info is read, given a mood and written back before joining, so
		// the profile screen has a mood to show.
		UserInfo info = (UserInfo) ok(net::New);
		info.mood = "今天签了大单";
		ok(l -> net.update(info, l));
		join(account, colleague);
		GridView grid = openTeam();
		assertEquals("乙", names(grid).get(0));
		grid.getChildAt(0).findViewById(R.id.image_grouper).performClick();
		GroupMemberActivity member = awaitScreen(GroupMemberActivity.class);
		assertEquals("乙", text(member.getWindow().getDecorView(), R.id.username));
		assertEquals(colleague.user.phone, text(member.getWindow().getDecorView(), R.id.userphone));
		assertEquals("今天签了大单", text(member.getWindow().getDecorView(), R.id.usermood));
		// For someone already in the team, the profile screen hides its invite button.
		assertEquals(View.GONE, member.findViewById(R.id.sendinvite).getVisibility());
	}

	@Test
	public void contactsAreInvitedInTheAppOrBySms() throws Exception {
		savedUser("甲");
		Account colleague = signUp(newPhone(), "乙");
		String p = colleague.user.phone, stranger = newPhone();
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The colleague's number is stored formatted, e.g. 13012345678 as "+86 130-1234-5678". The
		// picker must still match it to the registered account, which it marks 添加 (add), while the
		// unregistered stranger is marked 邀请 (invite).
		contacts.rows.add(new Object[] {"乙", "+86 " + p.substring(0, 3) + "-" + p.substring(3, 7) + "-" + p.substring(7), 1, 0});
		contacts.rows.add(new Object[] {"丙", stranger, 2, 0});
		GridView grid = openTeam();
		// Without a team the empty view is shown, and its button opens the contacts picker.
		assertEquals(View.VISIBLE, team.getView().findViewById(R.id.emptyview).getVisibility());
		team.getView().findViewById(R.id.emptyview_button).performClick();

		SystemContactsForInviteActivity picker = awaitScreen(SystemContactsForInviteActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.lv_systemconstacts);
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("添加", text(row(list, 0), R.id.txv_status));
		assertEquals("邀请", text(row(list, 1), R.id.txv_status));
		type(picker, R.id.txt_search, "乙");
		assertTrue(await(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(row(list, 0), 0, 0);

		GroupInvitedaddActivity invite = awaitScreen(GroupInvitedaddActivity.class);
		assertTrue(shows(invite, p));
		click(invite, R.id.sendinvite);
		// The invite goes through the app's add call, so the colleague's first pending request
		// must name 甲 as its sender.
		assertTrue(await(() -> "已发送团队邀请给乙".equals(toast())));
		assertEquals("甲", requests(colleague).get(0).getUserName());

		type(picker, R.id.txt_search, "");
		// The adapter is kept so that the wait can tell when resuming the picker has installed a
		// new one with both contacts again.
		Object before = list.getAdapter();
		comeBack(picker);
		assertTrue(await(() -> list.getAdapter() != before && list.getAdapter().getCount() == 2));
		list.performItemClick(row(list, 1), 1, 1);
		invite = awaitScreen(GroupInvitedaddActivity.class);
		assertTrue(shows(invite, "丙还没有注册"));
		click(invite, R.id.sendinvite);
		smsService();
		SendSMSActivity sms = awaitScreen(SendSMSActivity.class);
		shadowOf(sms).clickMenuItem(R.id.action_more);
		// ShadowSmsManager records the last text message sent, with its destination and body, so
		// the message can be checked without a real send.
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(stranger, sent.getDestinationAddress());
		// The body must end with the app's fixed download link.
		assertTrue(sent.getText().endsWith("http://www.crm-app.example/app.html?ad=1"));
		assertTrue(await(() -> "邀请成功".equals(toast())));
		// once the contact signs up, the invitation waits for them
		assertEquals("甲", requests(signUp(stranger, "丙")).get(0).getUserName());
	}

	/** Opens the team page's join requests (AB-more) and waits for count rows. */
	GroupInvitedActivity openRequests(int count) {
		// action_more on the main screen opens the join requests. The pull-to-refresh list's
		// adapter also counts its header and footer views, so with h headers and f footers, count
		// requests give count + h + f items.
		openTeam();
		shadowOf(main).clickMenuItem(R.id.action_more);
		GroupInvitedActivity requests = awaitScreen(GroupInvitedActivity.class);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) requests
				.findViewById(R.id.lv_invitedlist)).getRefreshableView();
		assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + list.getHeaderViewsCount() + list.getFooterViewsCount()));
		return requests;
	}

	@Test
	public void acceptingAJoinRequestJoinsTheTeam() throws Exception {
		savedUser("甲");
		Account colleague = signUp(newPhone(), "乙");
		// Here the colleague invites the saved user's phone, so the request appears on the saved
		// user's requests page.
		ok(l -> new GroupNet(ctx(), colleague.token).add(Arrays.asList(phone), l));
		GroupInvitedActivity requests = openRequests(1);
		assertTrue(shows(requests, "乙"));
		click(requests, R.id.btn_accept);
		// alertmsg_left is the confirming button of the app's dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.alertmsg_left).performClick();
		assertTrue(await(requests::isFinishing));
		// The requests screen finishes with result code 1. Robolectric does not pass that result
		// back by itself, so it is handed to main with receiveResult, and resuming main then
		// reloads the grid.
		assertEquals(1, shadowOf(requests).getResultCode());
		shadowOf(main).receiveResult(requests.getIntent(), 1, shadowOf(requests).getResultIntent());
		comeBack(main);
		GridView grid = (GridView) team.getView().findViewById(R.id.gdv_group);
		assertTrue(await(() -> names(grid).size() == 2));
		assertEquals(Arrays.asList("乙", "甲"), names(grid));
		// The server must agree: the colleague's team now has two members.
		assertEquals(2, members(colleague));
	}

	@Test
	public void allJoinRequestsAreCleared() throws Exception {
		savedUser("甲");
		ok(l -> new GroupNet(ctx(), signUp(newPhone(), "乙").token).add(Arrays.asList(phone), l));
		ok(l -> new GroupNet(ctx(), signUp(newPhone(), "丙").token).add(Arrays.asList(phone), l));
		GroupInvitedActivity requests = openRequests(2);
		// On the requests screen action_more clears every request. The list must then hold only
		// its headers and footers, and the server must report none.
		shadowOf(requests).clickMenuItem(R.id.action_more);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) requests
				.findViewById(R.id.lv_invitedlist)).getRefreshableView();
		assertTrue(await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()));
		assertEquals(0, requests(account).size());
	}

	@Test
	public void leavingTheTeamEmptiesThePage() throws Exception {
		savedUser("甲");
		Account colleague = signUp(newPhone(), "乙");
		// The saved user joins the colleague's team here, so the saved user is the one who leaves
		// below.
		join(colleague, account);
		GridView grid = openTeam();
		assertEquals(2, names(grid).size());
		click(main, R.id.btn_quit);
		assertEquals("确定要退出团队吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertmsg_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.alertmsg_left).performClick();
		assertTrue(await(() -> team.getView().findViewById(R.id.emptyview).getVisibility() == View.VISIBLE));
		// After leaving, the colleague's team keeps one member and the saved user has no team.
		assertEquals(1, members(colleague));
		assertEquals(0, members(account));
	}

	@Test
	public void quittingWithoutATeamAsksNothing() throws Exception {
		savedUser("甲");
		openTeam();
		click(main, R.id.btn_quit);
		// settle gives the app time to open a dialog. With no team, none may appear, so
		// getLatestDialog stays null.
		settle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
