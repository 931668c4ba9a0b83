package net.simonvt.datepicker;

import android.content.Context;

/**
 * Stands in for android-datepicker's DatePicker (net.simonvt, not served): Android's own
 * DatePicker, telling its listener of this class.
 */
public class DatePicker extends android.widget.DatePicker {
	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	public DatePicker(Context context) {
		super(context);
	}

	public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
		super.init(year, monthOfYear, dayOfMonth, new android.widget.DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
				listener.onDateChanged(DatePicker.this, y, m, d);
			}
		});
	}
}
