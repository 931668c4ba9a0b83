package CRM.Android.KASS.util;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Date text in the app's formats, soft keyboard, list sizing and other small helpers.
 */
public class Util {
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String DateTimeToString(Date date) {
		return format(date, DATE_TIME);
	}

	public static String DateTimeToStringWithoutSecond(Date date) {
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static String DateTimeToStringWithoutYear(Date date) {
		return format(date, "MM-dd HH:mm");
	}

	public static String DateTimeToStringHourAndMin(Date date) {
		return format(date, "HH:mm");
	}

	public static String DateTimeToStringYMD(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/** Reads "yyyy-MM-dd HH:mm:ss", or the same without seconds or without the time; null if none fits. */
	public static Date StringToDateTime(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : new String[] { DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/** Reads a date and time with its zone, as "yyyy-MM-dd'T'HH:mm:ssXXX" (e.g. 2014-05-01T09:30:00+08:00). */
	public static Date StringToDateTimeWithZone(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date getSystemDateTime() {
		return new Date();
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** The name of the reminder lead time in milliseconds, from CommonValue's parallel lists. */
	public static String getAlterDeltaName(long delta) {
		for (int i = 0; i < CommonValue.ALERT_DELTA_VALUE.length; i++) {
			if (CommonValue.ALERT_DELTA_VALUE[i] == delta) {
				return CommonValue.ALERT_DELTA_NAME[i];
			}
		}
		return CommonValue.ALERT_DELTA_NAME[0];
	}

	/** The text cut to at most length characters. */
	public static String getStringByLength(String text, int length) {
		return text == null || text.length() <= length ? text : text.substring(0, length);
	}

	/** The simple class name in an object's toString, such as "ImageAdapter" from "a.b.ImageAdapter@1f". */
	public static String ActivityToString(String text) {
		String name = text.split("@")[0];
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/** The first letter of each character's pinyin, other characters as they are. */
	public static String converterToFirstSpell(String text) {
		StringBuilder spell = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			spell.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
		}
		return spell.toString();
	}

	public static String getStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** Gives a list inside a scroll view the height of all its rows, so that none is hidden. */
	public static void SolveListViewAndScrollView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static void hideSoftInput(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(View view) {
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
