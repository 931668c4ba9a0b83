package CRM.Android.KASS.util;

import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.downloadTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Images on the storage and from the image host: names, files, scaling, round shapes and the
 * text form that uploads carry.
 */
public class BitmapManager {
	private String lastModified;

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	/** Downloads the image at url and reports the Bitmap, sending the stored Last-Modified if any. */
	public void getHttpBitmap(String url, RESTListener listener) {
		if (lastModified != null) {
			new downloadTask(listener).execute(url, lastModified);
		} else {
			new downloadTask(listener).execute(url);
		}
	}

	public static void createFolder(String path) {
		new File(path).mkdirs();
	}

	/** The local file name for an image name or path on the image host. */
	public static String nameChange(String name) {
		return name == null ? null : name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** The local file name for a news image, given by its full URL. */
	public static String nameChange_news(String url) {
		return "news_" + nameChange(url);
	}

	/** The local file name for a start-screen image, given by its full URL. */
	public static String nameChange_launch(String url) {
		return "launch_" + nameChange(url);
	}

	public static Bitmap getLocalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return readBitMap(context, resId, options);
	}

	/** Decodes a raw resource with these options (null for the defaults) and closes its stream. */
	public static Bitmap readBitMap(Context context, int resId, BitmapFactory.Options options) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** Saves the bitmap as a PNG; false when a file of that name is already there or the write fails. */
	public static boolean savePNG_After(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.exists()) {
			return false;
		}
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return saved;
		} catch (IOException e) {
			return false;
		}
	}

	/** The file's bytes in Base64, reporting the percentage read to listener.onSuccess(Integer). */
	public static String bitmapToString(String path, RESTListener listener) throws IOException {
		File file = new File(path);
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		long total = Math.max(file.length(), 1);
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			listener.onSuccess((int) (out.size() * 100 / total));
		}
		in.close();
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The bitmap shrunk to 1/scale of its size. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int scale) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(bitmap.getWidth() / scale, 1),
				Math.max(bitmap.getHeight() / scale, 1), true);
	}

	public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return new BitmapDrawable(bitmap);
	}

	/** The bitmap cut to a circle. */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		return toRoundCorner(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
	}

	/** The bitmap with its corners rounded to the given radius in pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
