/*
 * Drives the profile and settings pages of a started app from the side menu, and checks what they
 * show, what they store on the backend and what they start. Profile edits go through separate
 * input and choice screens that are started for a result. Robolectric does not hand those results
 * back by itself, so edit and industry return the finished screen and returnTo passes its result
 * to the main activity, which updates the profile. backendProfile then reads the stored profile
 * with the app's current token, confirming that each change reached the server. The settings tests
 * check that feedback and sharing hand off without starting a screen.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.next;
import static CRM.Android.KASS.jobs.AccountJobsTest.expectToast;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.newCustomer;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.AppInfoActivity;
import CRM.Android.KASS.NEW.LayoutForInputActivity;
import CRM.Android.KASS.NEW.LayoutForSelectedActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.NoteNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.slidemenu.MenuFragment;
import CRM.Android.KASS.slidemenu.SettingsFragment;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.slidemenu.UserInfoFragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the user's profile. */
public class SettingsJobsTest extends JobTestBase {

	/** Menu › the gear image on the personal item: the settings page. */
	static SettingsFragment settings(SlidingMenuActivity main) {
		// The settings entry is in the menu, so the menu is opened first.
		main.getSlidingMenu().toggle();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("menu").getView()
				.findViewById(android.R.id.list);
		// The first row can be clicked only once the menu list is shown and has built its rows.
		await(() -> list.isShown() && list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.mypreference_widget).performClick();
		final Fragment[] shown = new Fragment[1];
		assertTrue(await(() -> (shown[0] = main.getSupportFragmentManager().findFragmentByTag("setting")) != null
				&& shown[0].isVisible()));
		return (SettingsFragment) shown[0];
	}

	/** Menu › personal item, once the profile has loaded. */
	UserInfoFragement profile(SlidingMenuActivity main) {
		UserInfoFragement f = (UserInfoFragement) menu(main, "rbtn_personalpage", "personalpage");
		// The name field matching the saved account's name shows that the profile has loaded.
		assertTrue(await(() -> account.user.name.equals(field(f, R.id.user_name_text))));
		return f;
	}

	static String field(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The screen that the app started for a result hands its result back to main. */
	static void returnTo(SlidingMenuActivity main, Activity screen) {
		// A result is handed back only once the screen has finished.
		assertTrue(screen.isFinishing());
		// Replays the child's result code and intent into main as the system would, passing the
		// child's own intent as the request.
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Taps a row of the profile and, on the edit screen it opens, saves the text. */
	static LayoutForInputActivity edit(Fragment f, int row, String text) {
		f.getView().findViewById(row).performClick();
		LayoutForInputActivity edit = awaitScreen(LayoutForInputActivity.class);
		type(edit, R.id.user_info_edit, text);
		// The action_more item saves; on valid input the screen finishes, which returnTo then
		// checks.
		shadowOf(edit).clickMenuItem(R.id.action_more);
		return edit;
	}

	/** Taps the industry row and picks an entry; for the last ("other") enters the text in its dialog. */
	static LayoutForSelectedActivity industry(Fragment f, int row, String other) {
		f.getView().findViewById(R.id.user_trade).performClick();
		LayoutForSelectedActivity pick = awaitScreen(LayoutForSelectedActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.lv_taskarray);
		// A negative row picks the last entry, the one that asks for free text.
		int i = row < 0 ? list.getAdapter().getCount() - 1 : row;
		// The adapter builds the row view for position i, so an entry that is not on screen can
		// still be clicked.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		if (other != null) {
			// The text dialog is the latest one shown after the last entry is chosen; its left
			// button confirms.
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.alertmsg_edit)).setText(other);
			dialog.findViewById(R.id.alertmsg_left).performClick();
		}
		return pick;
	}

	static UserInfo backendProfile() throws Exception {
		// Uses the token the app holds at that moment, not the one saved when the test began.
		return (UserInfo) ok(l -> new UserInfoNet(ctx(), app().getAuthToken()).New(l));
	}

	@Test
	public void profileShowsDetailsAndTotals() throws Exception {
		savedUser("资料用户");
		String token = account.token;
		// Industry and mood are set on the backend before the app starts, so the profile has to
		// read them from there.
		UserInfo info = (UserInfo) ok(l -> new UserInfoNet(ctx(), token).New(l));
		info.industry = "金融";
		info.mood = "今天签单";
		ok(l -> new UserInfoNet(ctx(), token).update(info, l));
		String customer = newCustomer(token, "客户甲");
		Order order = new Order();
		order.order_title = "首单";
		order.price = "100";
		order.is_share = "0";
		ok(l -> new OrderNet(ctx(), token).insert(order, l));
		Task task = new Task();
		task.customer_id = customer;
		task.task_note = "回访";
		task.start_time = "2026-12-01 10:00";
		// The same task is inserted twice, which makes two tasks; the expected totals below are
		// therefore 1 order, 2 tasks and 1 note.
		ok(l -> new TaskNet(ctx(), token).insert(task, l));
		ok(l -> new TaskNet(ctx(), token).insert(task, l));
		Note note = new Note();
		note.customer_id = customer;
		note.content_type = "2";
		note.content_path = "拜访";
		ok(l -> new NoteNet(ctx(), token).insert(note, l));

		UserInfoFragement f = profile(startApp());
		assertEquals("金融", field(f, R.id.user_trade_text));
		assertEquals("今天签单", field(f, R.id.user_mood_text));
		assertEquals("1", field(f, R.id.ordernum));
		assertEquals("2", field(f, R.id.task_num));
		assertEquals("1", field(f, R.id.notenum));
	}

	@Test
	public void editProfileFields() throws Exception {
		savedUser("旧名字");
		SlidingMenuActivity main = startApp();
		UserInfoFragement f = profile(main);
		returnTo(main, edit(f, R.id.user_name, "新名字"));
		assertTrue(await(() -> "新名字".equals(field(f, R.id.user_name_text))));
		// The new name also reaches the account the app keeps in memory.
		assertEquals("新名字", app().getAccount().user.name);
		// Built from the test's phone number, so each run uses its own address.
		String mail = "u" + phone + "@crm.example.com";
		returnTo(main, edit(f, R.id.user_mail, mail));
		assertTrue(await(() -> mail.equals(field(f, R.id.user_mail_text))));
		returnTo(main, edit(f, R.id.user_mood, "冲业绩"));
		assertTrue(await(() -> "冲业绩".equals(field(f, R.id.user_mood_text))));
		// Picking entry 1 is expected to set the industry text checked next; picking the last
		// entry with free text sets that text instead.
		returnTo(main, industry(f, 1, null));
		assertTrue(await(() -> "金融".equals(field(f, R.id.user_trade_text))));
		returnTo(main, industry(f, -1, "物流"));
		assertTrue(await(() -> "物流".equals(field(f, R.id.user_trade_text))));

		// Each field is read back from the server, not just from the screen, to show that the
		// edits were saved.
		UserInfo held = backendProfile();
		assertEquals("新名字", held.name);
		assertEquals(mail, held.email);
		assertEquals("冲业绩", held.mood);
		assertEquals("物流", held.industry);
		// the menu's personal item shows the new name when the menu opens
		main.getSlidingMenu().toggle();
		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("menu");
		assertTrue(await(() -> "新名字".equals(menu.getRbtn_personalpage().textView.getText().toString())));
	}

	@Test
	public void profileEditsCheckTheirInput() throws Exception {
		savedUser("检查者");
		SlidingMenuActivity main = startApp();
		UserInfoFragement f = profile(main);
		f.getView().findViewById(R.id.user_name).performClick();
		LayoutForInputActivity name = awaitScreen(LayoutForInputActivity.class);
		// An empty name is refused with a toast, and the screen stays open.
		type(name, R.id.user_info_edit, "");
		expectToast(text(R.string.tipcontent), () -> shadowOf(name).clickMenuItem(R.id.action_more));
		assertFalse(name.isFinishing());

		f.getView().findViewById(R.id.user_mail).performClick();
		LayoutForInputActivity mail = awaitScreen(LayoutForInputActivity.class);
		// An address with nothing after the at sign fails the email check.
		type(mail, R.id.user_info_edit, "boss@");
		expectToast(text(R.string.email_input_error), () -> shadowOf(mail).clickMenuItem(R.id.action_more));
		assertFalse(mail.isFinishing());

		// the mood may be left empty
		returnTo(main, edit(f, R.id.user_mood, "有心情"));
		assertTrue(await(() -> "有心情".equals(field(f, R.id.user_mood_text))));
		// Unlike the name, an empty mood is accepted: the field clears and the backend keeps an
		// empty string.
		returnTo(main, edit(f, R.id.user_mood, ""));
		assertTrue(await(() -> "".equals(field(f, R.id.user_mood_text))));
		assertEquals("", backendProfile().mood);

		// Clearing earlier dialogs makes the latest dialog the one opened by this industry pick.
		ShadowDialog.reset();
		// Empty free text for the last industry entry is refused: a toast appears, the choice
		// screen stays open and the text dialog stays showing.
		expectToast(text(R.string.content_cannot_benull), () -> assertFalse(industry(f, -1, "").isFinishing()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app
	public void changeProfilePhoto() throws Exception {
		savedUser("换头像");
		SlidingMenuActivity main = startApp();
		UserInfoFragement f = profile(main);
		// Tapping the photo opens a menu dialog, whose first item starts a pick from the gallery.
		f.getView().findViewById(R.id.userimageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menudialog_menu1).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// the gallery hands back the picture the user chose, then the crop screen its 170×170 square
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The content URI returned from the gallery makes the app start the crop step, which asks
		// for an output 170 wide.
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(170, crop.getIntExtra("outputX", 0));
		// A solid 170 × 170 bitmap is returned as the crop's data extra; its width tells it apart
		// from the 48 × 48 default.
		Bitmap square = Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888);
		square.eraseColor(0xFF3366CC);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));

		View bar = f.getView().findViewById(R.id.user_progressBar);
		// The upload has finished once the progress bar is gone and the account holds an image
		// URL, which must then match the backend's.
		assertTrue(await(() -> bar.getVisibility() == View.GONE && app().getAccount().user.image_url != null));
		assertEquals(app().getAccount().user.image_url, backendProfile().image_url);
		// the profile shows the uploaded square (the default picture is 48×48)
		Bitmap shown = ((BitmapDrawable) ((ImageView) f.getView().findViewById(R.id.userimageview)).getDrawable()).getBitmap();
		assertEquals(170, shown.getWidth());
		// the menu's personal item shows the new photo
		main.getSlidingMenu().toggle();
		MenuFragment menu = (MenuFragment) main.getSupportFragmentManager().findFragmentByTag("menu");
		assertTrue(await(() -> menu.getRbtn_personalpage().getDrawable() != null));
	}

	@Test
	public void feedbackOpensForASignedInUser() throws Exception {
		savedUser("反馈者");
		SlidingMenuActivity main = startApp();
		SettingsFragment s = settings(main);
		// Takes any screen started earlier, so the null check below sees only what the tap starts.
		next();
		// Holds the toast shown before the tap; finding the same object afterwards means the tap
		// raised no toast, such as a sign-in request.
		Toast before = ShadowToast.getLatestToast();
		s.getView().findViewById(R.id.tr_feedback).performClick();
		await(() -> true);
		// handed to Umeng's feedback (its stand-in): no sign-in request, the app stays on settings
		assertTrue(before == ShadowToast.getLatestToast());
		// The tap started no screen.
		assertNull(next());
		assertTrue(s.isVisible());
	}

	@Test
	public void readAbout() throws Exception {
		savedUser("关于者");
		SlidingMenuActivity main = startApp();
		SettingsFragment s = settings(main);
		s.getView().findViewById(R.id.tr_appinfo).performClick();
		AppInfoActivity about = awaitScreen(AppInfoActivity.class);
		// The about screen takes its title from the app_info string, and its home item closes it.
		assertEquals(text(R.string.app_info), about.getSupportActionBar().getTitle());
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}

	@Test
	public void shareToMomentsWithoutWeChat() throws Exception {
		savedUser("分享者");
		SlidingMenuActivity main = startApp();
		SettingsFragment s = settings(main);
		// As in the feedback test, any screen started earlier is taken first, so the check below
		// sees only this tap.
		next();
		// Clearing the log means the count below includes only entries from this tap.
		ShadowLog.clear();
		s.getView().findViewById(R.id.tr_pengyouquan).performClick();
		await(() -> true);
		// the request went to the WeChat SDK, which (WeChat not installed) delivers it nowhere;
		// the app doesn't check, so nothing else happens
		assertEquals(1, ShadowLog.getLogsForTag("WXAPI").size());
		assertNull(next());
		assertTrue(s.isVisible());
	}
}
