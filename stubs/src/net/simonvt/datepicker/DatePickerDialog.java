package net.simonvt.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stands in for android-datepicker's DatePickerDialog (net.simonvt, not served): an AlertDialog
 * around a DatePicker that tells its listener the date shown when the positive button is pressed.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public interface OnDateSetListener {
		void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	private final DatePicker mPicker;
	private final OnDateSetListener mListener;

	public DatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context);
		mListener = listener;
		mPicker = new DatePicker(context);
		mPicker.updateDate(year, monthOfYear, dayOfMonth);
		setView(mPicker);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mListener != null) {
			mPicker.clearFocus();
			mListener.onDateSet(mPicker, mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
		}
	}
}
