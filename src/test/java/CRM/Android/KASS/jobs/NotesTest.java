/*
 * Tests the customer notes screens: browsing, adding with photos and a recording, editing,
 * deleting, viewing photos and playing a recording. Each test saves a user, creates a customer and
 * notes through the net classes, and places photo or recording files in the local note folders
 * under names of note id plus "_" plus a suffix, which the screens tie to that note. openNotes
 * walks from the main list to the customer home and into the notes screen, and waits for loading
 * to end before the test acts. Pictures serves the one gallery image that a pick returns, and
 * audio() collects every media player made, so tests can check its state.
 */
package CRM.Android.KASS.jobs;

import static CRM.Android.KASS.AppDriver.await;
import static CRM.Android.KASS.AppDriver.awaitScreen;
import static CRM.Android.KASS.AppDriver.shows;
import static CRM.Android.KASS.jobs.TasksTest.has;
import static CRM.Android.KASS.net.NetTestBase.ctx;
import static CRM.Android.KASS.net.NetTestBase.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import CRM.Android.KASS.JobTestBase;
import CRM.Android.KASS.NEW.NoteAddActivity;
import CRM.Android.KASS.NEW.NoteManagerActivity;
import CRM.Android.KASS.NEW.ShowNotePhotoActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.NoteNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.Configuration;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.widget.Gallery;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Every test here runs on a tall portrait screen; view() needs its targets to be shown, not only
 * present in the view tree.
 */
@Config(qualifiers = "w360dp-h900dp")
public class NotesTest extends JobTestBase {
	SlidingMenuActivity main;
	Fragment home;
	/**
	 * Set by customer(), then used by note() and stored(), so customer() must run first.
	 */
	String customerId;

	String customer(String name) throws Exception {
		Customer c = new Customer();
		c.firstName = "";
		c.lastName = name;
		return customerId = ((Customer) ok(l -> new CustomerNet(ctx(), account.token).insert(c, l))).id;
	}

	Note note(String text) throws Exception {
		Note n = new Note();
		// The note's text travels in content_path; content_type is 2 for every note made here.
		n.content_type = "2";
		n.content_path = text;
		n.customer_id = customerId;
		return (Note) ok(l -> new NoteNet(ctx(), account.token).insert(n, l));
	}

	List<Note> stored() throws Exception {
		CustomerNet net = new CustomerNet(ctx(), account.token);
		// queryNotes fills the net's note list, which is returned next.
		ok(l -> net.queryNotes(customerId, null, l));
		return net.getNotelist();
	}

	/** A file kept on the device beside a note, as the note screen names them. */
	static File file(String dir, String name, int color) throws Exception {
		// Writes a 40x30 PNG filled with color to dir + name, creating dir first. The two are
		// joined with no separator, so dir must end with one.
		new File(dir).mkdirs();
		File f = new File(dir + name);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The view of that id, under root, that holds the text. */
	static View withText(View root, int id, String text) {
		// Depth-first search: returns root if it has the id and holds the text per TasksTest.has;
		// otherwise the first match found among its children in order, or null.
		if (root.getId() == id && has(root, text))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), id, text);
			if (v != null)
				return v;
		}
		return null;
	}

	/** Waits for a shown view of that id holding the text. */
	static View view(Activity a, int id, String text) {
		final View[] v = new View[1];
		// The array carries the found view out of the lambda; it must also be shown, not just
		// present in the tree.
		assertTrue("no " + text, await(() -> (v[0] = withText(a.getWindow().getDecorView(), id, text)) != null && v[0].isShown()));
		return v[0];
	}

	/** Main › the customer's row › customer home › notes. */
	NoteManagerActivity openNotes(String name) {
		main = startApp();
		view(main, R.id.llt_item, name).performClick();
		// The customer row opens the customerhome fragment inside main, and the wait also needs
		// the name to be shown.
		assertTrue(await(() -> (home = main.getSupportFragmentManager().findFragmentByTag("customerhome")) != null
				&& home.isVisible() && shows(main, name)));
		home.getView().findViewById(R.id.customer_note).performClick();
		NoteManagerActivity notes = awaitScreen(NoteManagerActivity.class);
		// The user waits for the list: once loaded, the screen clears unsaved photo files, and a
		// photo taken before that would go with them.
		assertTrue(await(() -> !notes.findViewById(R.id.orderloading).isShown()));
		return notes;
	}

	@Test
	public void browseNotesWithTheirFilesAndBackWithTheCount() throws Exception {
		savedUser("记录员");
		customer("吴十");
		Note photo = note("带照片的笔记");
		Note voice = note("带录音的笔记");
		file(Configuration.LOCAL_NOTE_IMAGE_URL, photo.id + "_1.png", Color.BLUE);
		// The "_1" names tie the photo to the first note and the recording to the second. The
		// recording only needs to exist, whatever its content.
		file(Configuration.LOCAL_NOTE_RECORD_URL, voice.id + "_1.3gp", Color.BLACK);
		NoteManagerActivity notes = openNotes("吴十");
		View photoRow = view(notes, R.id.note_corner, "带照片的笔记");
		View voiceRow = view(notes, R.id.note_corner, "带录音的笔记");
		assertTrue(photoRow.findViewById(R.id.note_photo).isShown() && !photoRow.findViewById(R.id.note_record).isShown());
		assertTrue(voiceRow.findViewById(R.id.note_record).isShown() && !voiceRow.findViewById(R.id.note_photo).isShown());
		notes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TasksTest.back(main, notes);
		// After back, the customer home shows the count of both notes.
		assertEquals("2", ((TextView) home.getView().findViewById(R.id.customer_note_num)).getText().toString());
	}

	/** The device's photo gallery: one picture, stored at path. */
	public static class Pictures extends ContentProvider {
		/**
		 * Path that every query returns; it must be set before the provider is built.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// One row holding path in the first requested column.
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** The screen a note screen asked a host app for (camera, gallery), taken off the started list. */
	static Intent asked(String action) {
		// Takes the next started activity off the app's queue and checks that it asks for the
		// expected action.
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(action, i.getAction());
		return i;
	}

	/**
	 * Shadows of the players made since audio() last cleared this list.
	 */
	static List<ShadowMediaPlayer> players = new ArrayList<>();

	static void audio() {
		players.clear();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		// Every source reports a 1000 ms length with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static String[] files(String dir, String prefix) {
		String[] names = new File(dir).list((d, n) -> n.startsWith(prefix));
		// File.list gives null when dir is missing, so an empty array is returned instead.
		return names == null ? new String[0] : names;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs the app
	public void addANoteWithPhotosAndARecording() throws Exception {
		savedUser("记录员");
		customer("郑一");
		audio();
		Pictures.path = file(Environment.getExternalStorageDirectory() + "/DCIM/", "p1.png", Color.RED).getPath();
		// The provider answers for the media authority, which the pick result's URI below points
		// at.
		Robolectric.buildContentProvider(Pictures.class).create("media");
		NoteManagerActivity notes = openNotes("郑一");
		shadowOf(notes).clickMenuItem(R.id.action_more);
		NoteAddActivity add = awaitScreen(NoteAddActivity.class);
		type(add, R.id.txt_note_content, "客户想要样品");
		click(add, R.id.carmera);
		// The camera button offers a choice, and take photo sends the capture intent.
		click(add, R.id.take_photo_relative);
		Bitmap shot = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GREEN);
		// The capture result carries the bitmap in the data extra.
		shadowOf(add).receiveResult(asked("android.media.action.IMAGE_CAPTURE"), Activity.RESULT_OK, new Intent().putExtra("data", shot));
		Gallery thumbs = (Gallery) add.findViewById(R.id.gallery);
		assertTrue(await(() -> thumbs.getAdapter().getCount() == 1));
		Thread.sleep(2); // a photo is named by the millisecond it is taken in; a user's next comes later
		click(add, R.id.select_photo_relative);
		// The picked URI leads to Pictures, which answers with its path.
		shadowOf(add).receiveResult(asked(Intent.ACTION_PICK), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertTrue(await(() -> thumbs.getAdapter().getCount() == 2));
		click(add, R.id.record);
		click(add, R.id.iv_start_recorder);
		// Two taps start and then stop a recording.
		click(add, R.id.iv_start_recorder);
		java.lang.reflect.Field f = NoteAddActivity.class.getDeclaredField("mRecorder");
		f.setAccessible(true);
		// The recorder field is read by reflection to learn the output path the screen chose.
		String recorded = shadowOf((MediaRecorder) f.get(add)).getOutputPath();
		assertTrue(recorded.startsWith(Configuration.LOCAL_NOTE_RECORD_URL));
		try (FileOutputStream mic = new FileOutputStream(recorded)) { // what the microphone wrote
			mic.write(new byte[] { 1, 2, 3 });
		}
		click(add, R.id.iv_recorder_timebg);
		// Tapping the time background plays the recording, and the first player made must be
		// started.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		click(add, R.id.iv_start_recorder);
		// With a recording present, the next tap asks before replacing it, and the left button
		// confirms.
		TasksTest.dialog(app().getString(R.string.newrecord_message)).findViewById(R.id.alertmsg_left).performClick();
		click(add, R.id.iv_start_recorder);
		shadowOf(add).clickMenuItem(R.id.action_more);
		TasksTest.back(notes, add);
		View row = view(notes, R.id.note_corner, "客户想要样品");
		assertTrue(row.findViewById(R.id.note_photo).isShown() && row.findViewById(R.id.note_record).isShown());
		List<Note> saved = stored();
		assertEquals(1, saved.size());
		assertEquals("客户想要样品", saved.get(0).content_path);
		String id = saved.get(0).id;
		// Saved files carry the note's id as a prefix: two photos, and the recording keeps its own
		// file name after the prefix.
		assertEquals(2, files(Configuration.LOCAL_NOTE_IMAGE_URL, id + "_").length);
		assertEquals(id + "_" + new File(recorded).getName(), files(Configuration.LOCAL_NOTE_RECORD_URL, id + "_")[0]);
	}

	@Test
	public void editANoteDiscardingOnceThenSaving() throws Exception {
		savedUser("记录员");
		customer("王十一");
		Note voice = note("旧的内容");
		file(Configuration.LOCAL_NOTE_RECORD_URL, voice.id + "_1.3gp", Color.BLACK);
		NoteManagerActivity notes = openNotes("王十一");
		view(notes, R.id.note_corner, "旧的内容").performClick();
		NoteAddActivity edit = awaitScreen(NoteAddActivity.class);
		assertTrue(shows(edit, "王十一") && shows(edit, "旧的内容"));
		click(edit, R.id.write);
		type(edit, R.id.txt_note_content, "不要的改动");
		shadowOf(edit).clickMenuItem(android.R.id.home);
		// Leaving with home after a change asks whether to save; the left button discards the
		// change and closes the screen.
		TasksTest.dialog(app().getString(R.string.save_update)).findViewById(R.id.alertmsg_left).performClick();
		assertTrue(edit.isFinishing());
		view(notes, R.id.note_corner, "旧的内容").performClick();
		NoteAddActivity again = awaitScreen(NoteAddActivity.class);
		type(again, R.id.txt_note_content, "新的内容");
		click(again, R.id.record);
		click(again, R.id.iv_recorder_cancle);
		// Cancelling the recording asks to delete it, and confirming leaves the saved note with no
		// recording.
		TasksTest.dialog(app().getString(R.string.delete_message)).findViewById(R.id.alertmsg_left).performClick();
		shadowOf(again).clickMenuItem(R.id.action_more);
		TasksTest.back(notes, again);
		View row = view(notes, R.id.note_corner, "新的内容");
		assertTrue(!shows(notes, "旧的内容") && !row.findViewById(R.id.note_record).isShown());
		assertEquals("新的内容", stored().get(0).content_path);
	}

	@Test
	public void deleteANoteWithItsFiles() throws Exception {
		savedUser("记录员");
		customer("冯十二");
		Note gone = note("要删的笔记");
		note("留下的笔记");
		File photo = file(Configuration.LOCAL_NOTE_IMAGE_URL, gone.id + "_1.png", Color.BLUE);
		NoteManagerActivity notes = openNotes("冯十二");
		view(notes, R.id.note_corner, "要删的笔记").performLongClick();
		// A long press asks to delete the note, and the left button confirms.
		TasksTest.dialog(app().getString(R.string.message)).findViewById(R.id.alertmsg_left).performClick();
		assertTrue(await(() -> !shows(notes, "要删的笔记")));
		// The other note stays, and the deleted note's photo file is removed along with it.
		assertTrue(shows(notes, "留下的笔记") && !photo.exists());
		List<Note> left = stored();
		assertEquals(1, left.size());
		assertEquals("留下的笔记", left.get(0).content_path);
	}

	@Test
	public void viewANotesPhotosSwipingThroughThem() throws Exception {
		savedUser("记录员");
		customer("陈十三");
		Note n = note("两张照片");
		file(Configuration.LOCAL_NOTE_IMAGE_URL, n.id + "_1.png", Color.BLUE);
		file(Configuration.LOCAL_NOTE_IMAGE_URL, n.id + "_2.png", Color.RED);
		NoteManagerActivity notes = openNotes("陈十三");
		view(notes, R.id.note_corner, "两张照片").findViewById(R.id.note_photo).performClick();
		ShowNotePhotoActivity photos = awaitScreen(ShowNotePhotoActivity.class);
		// The viewer reports its position as a toast with leading spaces.
		assertTrue(await(() -> "    1/2".equals(toast())));
		Gallery gallery = (Gallery) photos.findViewById(R.id.banner_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		slowSwipeLeft(gallery);
		assertTrue(await(() -> "    2/2".equals(toast())));
	}

	/** A slow swipe to the left, in small steps, that lets go without flinging. */
	static void slowSwipeLeft(View v) {
		// Starts 10 px in from the right edge at mid height. The 40 moves go 20 px left each, 200
		// ms apart, so 800 px over 8 s. The finger then holds at x - 800 for ten moves up to t +
		// 8200 and lifts at t + 8220, so release speed is near zero and the gallery settles on the
		// next item rather than flinging.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() - 10, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 * i, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
		for (int i = 1; i <= 10; i++) // the finger rests before it lifts
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 8000 + 20 * i, MotionEvent.ACTION_MOVE, x - 800, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 8220, MotionEvent.ACTION_UP, x - 800, y, 0));
	}

	@Test
	public void playANotesRecording() throws Exception {
		savedUser("记录员");
		customer("褚十四");
		audio();
		Note n = note("有录音");
		File voice = file(Configuration.LOCAL_NOTE_RECORD_URL, n.id + "_1.3gp", Color.BLACK);
		NoteManagerActivity notes = openNotes("褚十四");
		// Tapping the recording icon makes exactly one player and starts it.
		view(notes, R.id.note_corner, "有录音").findViewById(R.id.note_record).performClick();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Playing leaves the recording file in place.
		assertTrue(voice.exists());
	}
}
