package CRM.Android.KASS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app the way its host does: the main looper and clock move on while background tasks
 * answer, started screens are launched, and a screen can be saved as a PNG.
 */
public class AppDriver {

	/** Moves the main looper on until the condition holds; false after about ten seconds. */
	public static boolean await(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Launches the next screen that the app started, or returns null when it started none. */
	public static Activity next() {
		List<Runnable> started = new ArrayList<>();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// As Android does, the intent is resolved through the manifest: an undeclared screen fails.
		ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
		if (info == null) {
			throw new IllegalStateException("no activity in the manifest for " + intent);
		}
		try {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// As on a device, a screen is created and shown in one step, so background work that it
			// starts can't answer before it is shown; it is launched once that work has answered.
			ShadowPausedAsyncTask.overrideExecutor(started::add);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			started.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
			await(() -> started.stream().allMatch(task -> ((Future<?>) task).isDone()));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the app to start a screen of the given class, and launches it. */
	public static <T extends Activity> T awaitScreen(Class<T> type) {
		final Activity[] found = new Activity[1];
		await(() -> {
			Activity activity = next();
			while (activity != null && !type.isInstance(activity)) {
				activity = next();
			}
			found[0] = activity;
			return activity != null;
		});
		return type.cast(found[0]);
	}

	/** True when a shown text view of the screen holds the text. */
	public static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		if (!view.isShown()) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Saves what the screen shows as target/screens/NAME.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
