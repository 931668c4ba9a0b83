/*
 * Layout that reports, on each measure pass, whether the height it is offered has shrunk below its
 * current height, and treats a shrink as the soft keyboard showing and anything else as it hiding.
 */
package CRM.Android.KASS.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class KeyboardLinearLayout extends LinearLayout {
	/**
	 * Both callbacks receive the offered height and the current height in pixels.
	 */
	public interface KeyboardShowListener {
		public void onKeyboardShowed(int proposedHeight, int actualHeight);

		public void onKeyBoardHidden(int proposedHeight, int actualHeight);
	}

	private KeyboardShowListener mKeyboardListener = null;

	public KeyboardLinearLayout(Context context) {
		super(context);
	}

	public KeyboardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public KeyboardLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// A proposed height below the current one is taken as the soft keyboard showing
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		int actualHeight = getHeight();
		// Fires on every measure pass, not only on changes; equal heights and the first pass,
		// where getHeight is still 0, count as hidden.
		if (actualHeight > proposedheight) {

			if (mKeyboardListener != null) {
				mKeyboardListener.onKeyboardShowed(proposedheight, actualHeight);
			}
		} else {

			if (mKeyboardListener != null) {
				mKeyboardListener.onKeyBoardHidden(proposedheight, actualHeight);
			}
		}
		// Called after the check so getHeight still holds the previous height during the
		// comparison.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setKeyboardShowListener(KeyboardShowListener listener) {
		mKeyboardListener = listener;
	}
}
