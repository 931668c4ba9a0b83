package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stands in for android-datepicker's TimePicker (net.simonvt, not served): Android's own
 * TimePicker, telling its listener of this class.
 */
public class TimePicker extends android.widget.TimePicker {
	public interface OnTimeChangedListener {
		void onTimeChanged(TimePicker view, int hourOfDay, int minute);
	}

	public TimePicker(Context context) {
		super(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
		super.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {
				listener.onTimeChanged(TimePicker.this, hourOfDay, minute);
			}
		});
	}
}
