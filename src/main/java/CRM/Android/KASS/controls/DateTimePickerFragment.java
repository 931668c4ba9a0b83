/*
 * Fragment page that shows either a date picker or a time picker and writes every change into one
 * static Date shared by all instances. The page kind is chosen by comparing mContent with the
 * first entry of DateTimePickerFragmentAdapter.CONTENT; any other value gives the time picker.
 * Callers read the combined result through getDateTime.
 */
package CRM.Android.KASS.controls;

import CRM.Android.KASS.adapter.DateTimePickerFragmentAdapter;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

public final class DateTimePickerFragment extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Placeholder value; it matches no date entry, so an unset fragment shows the time picker.
	 */
	private String mContent = "???";
	/**
	 * Shared by all instances. Each newInstance call replaces it with the current time, dropping
	 * earlier picks. It is null until the first call or the first page is created.
	 */
	private static Date date;

	/**
	 * Content is set on the field, not in arguments, and survives recreation only through
	 * onSaveInstanceState.
	 */
	public static DateTimePickerFragment newInstance(String content) {
		DateTimePickerFragment fragment = new DateTimePickerFragment();
		fragment.mContent = content;
		date = new Date();
		return fragment;
	}

	public static Date getDateTime() {
		return date;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers a fragment recreated without newInstance, so the listeners never write into a
		// null date.
		if (date == null)
			date = new Date();
		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT))
			mContent = savedInstanceState.getString(KEY_CONTENT);
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout view = new LinearLayout(getActivity());

		if (DateTimePickerFragmentAdapter.CONTENT[0].equals(mContent)) {
			DatePicker m_dateDialog = new DatePicker(getActivity());
			boolean tablet = false;
			// API 13 and later use a smallest width of at least 600dp; older versions fall back to
			// the xlarge screen-size class.
			if (Build.VERSION.SDK_INT >= 13)
				tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
			else
				tablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
			// The calendar view is shown only on screens judged to be tablets.
			m_dateDialog.setCalendarViewShown(tablet);

			// The picker starts from its own current values, not from date, and date changes only
			// when the user picks a value.
			m_dateDialog.init(m_dateDialog.getYear(),
					m_dateDialog.getMonth(), m_dateDialog
							.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							// The day is set to 1 first so that no intermediate step can roll
							// over: with day 31 stored, setting a 30-day month would otherwise
							// move the date into the next month.
							date.setDate(1);
							// Date counts years from 1900, hence the offset.
							date.setYear(year - 1900);
							date.setMonth(monthOfYear);
							date.setDate(dayOfMonth);
						}
					}

			);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.addView(m_dateDialog);

			
		} else {
			TimePicker m_timeDialog = new TimePicker(getActivity());

			m_timeDialog
					.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {

							// Only hour and minute change; seconds and milliseconds keep the
							// values from when date was created.
							date.setHours(hourOfDay);
							date.setMinutes(minute);
						}
					});

			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			view.setGravity(Gravity.CENTER);
			view.addView(m_timeDialog);

		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
}
