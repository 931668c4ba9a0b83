package dev.dworks.widgets.dateslider;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Stands in for dateslider's SliderContainer (dev.dworks.widgets.dateslider, not served): shows a
 * day, which the user moves a day back or on with its arrows or a sideways swipe, within the min
 * and max times if set, and tells each move to its OnTimeChangeListener.
 */
public class SliderContainer extends LinearLayout {
	public interface OnTimeChangeListener {
		void onTimeChange(Calendar time);
	}

	private final TextView mLabel;
	private final int mSlop;
	private Calendar mTime = Calendar.getInstance();
	private Calendar mMinTime;
	private Calendar mMaxTime;
	private OnTimeChangeListener mListener;
	private float mDownX;

	public SliderContainer(Context context) {
		this(context, null);
	}

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLabel = new TextView(context);
		mLabel.setGravity(Gravity.CENTER);
		addView(arrow("\u2039", -1));
		addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(arrow("\u203a", 1));
		show();
	}

	private Button arrow(String text, final int days) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				move(days);
			}
		});
		return button;
	}

	public void setTime(Calendar time) {
		mTime = (Calendar) time.clone();
		show();
	}

	public void setMinTime(Calendar minTime) {
		mMinTime = minTime;
	}

	public void setMaxTime(Calendar maxTime) {
		mMaxTime = maxTime;
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		mListener = listener;
	}

	private void move(int days) {
		Calendar time = (Calendar) mTime.clone();
		time.add(Calendar.DATE, days);
		if (mMinTime != null && time.before(mMinTime) || mMaxTime != null && time.after(mMaxTime))
			return;
		mTime = time;
		show();
		if (mListener != null)
			mListener.onTimeChange((Calendar) time.clone());
	}

	private void show() {
		mLabel.setText(DateFormat.format("yyyy-MM-dd EEEE", mTime));
	}

	/** A swipe to the left shows the next day, to the right the day before. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownX = ev.getX();
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - mDownX) > mSlop)
			move(ev.getX() < mDownX ? 1 : -1);
		return true;
	}
}
