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
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.NoteNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.Configuration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h900dp", shadows = { CalendarTest.FrameworkTabHost.class, CalendarTest.FrameworkTabSpec.class })
public class NotesTest extends JobTestBase {
	SlidingMenuActivity main;
	Fragment home;
	String customerId;

	String customer(String name) throws Exception {
		Customer c = new Customer();
		c.firstName = "";
		c.lastName = name;
		return customerId = ((Customer) ok(l -> new CustomerNet(ctx(), account.token).insert(c, l))).id;
	}

	Note note(String text) throws Exception {
		Note n = new Note();
		n.content_type = "2";
		n.content_path = text;
		n.customer_id = customerId;
		return (Note) ok(l -> new NoteNet(ctx(), account.token).insert(n, l));
	}

	List<Note> stored() throws Exception {
		CustomerNet net = new CustomerNet(ctx(), account.token);
		ok(l -> net.queryNotes(customerId, null, l));
		return net.getNotelist();
	}

	/** A file kept on the device beside a note, as the note screen names them. */
	static File file(String dir, String name, int color) throws Exception {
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
		assertTrue("no " + text, await(() -> (v[0] = withText(a.getWindow().getDecorView(), id, text)) != null && v[0].isShown()));
		return v[0];
	}

	/** Main › the customer's row › customer home › notes. */
	NoteManagerActivity openNotes(String name) {
		main = startApp();
		view(main, R.id.llt_item, name).performClick();
		assertTrue(await(() -> (home = main.getSupportFragmentManager().findFragmentByTag("customerhome")) != null
				&& home.isVisible() && shows(main, name)));
		home.getView().findViewById(R.id.customer_note).performClick();
		return awaitScreen(NoteManagerActivity.class);
	}

	@Test
	public void n1BrowseNotesWithTheirFilesAndBackWithTheCount() throws Exception {
		savedUser("记录员");
		customer("吴十");
		Note photo = note("带照片的笔记");
		Note voice = note("带录音的笔记");
		file(Configuration.LOCAL_NOTE_IMAGE_URL, photo.id + "_1.png", Color.BLUE);
		file(Configuration.LOCAL_NOTE_RECORD_URL, voice.id + "_1.3gp", Color.BLACK);
		NoteManagerActivity notes = openNotes("吴十");
		View photoRow = view(notes, R.id.note_corner, "带照片的笔记");
		View voiceRow = view(notes, R.id.note_corner, "带录音的笔记");
		assertTrue(photoRow.findViewById(R.id.note_photo).isShown() && !photoRow.findViewById(R.id.note_record).isShown());
		assertTrue(voiceRow.findViewById(R.id.note_record).isShown() && !voiceRow.findViewById(R.id.note_photo).isShown());
		notes.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TasksTest.back(main, notes);
		assertEquals("2", ((TextView) home.getView().findViewById(R.id.customer_note_num)).getText().toString());
	}
}
