/*
 * Draws 27 equal cells, "#" and then A to Z, down the view's height, and turns touches on them
 * into letter callbacks. onTouchEvent maps the touch's y to a cell, stores it in choose and
 * redraws. onDraw paints that cell highlighted. Lifting or cancelling resets choose to -1, so the
 * next touch reports its letter again.
 */
package CRM.Android.KASS.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter bar beside the customer list: "#" (names not starting with a-z) and A to Z, top to
 * bottom. Touching or sliding over it reports each newly touched letter.
 */
public class AlphabetSideBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index into LETTERS of the touched cell, or -1 for none; the listener fires only when this
	 * changes, so sliding within one cell reports once.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AlphabetSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
			// cell * (i + 0.5) is the middle of cell i, and subtracting half of ascent plus
			// descent moves the baseline so the glyph is centred there; a 540 px bar has 20 px
			// cells, so "A" is centred at 30.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else {
			// The fraction of the height times 27, truncated: y = 135 on a 540 px bar gives 6.75,
			// so 6, "F". Sliding past the bottom gives 27 or more, which the range check skips.
			int i = (int) (event.getY() / getHeight() * LETTERS.length);
			if (i >= 0 && i < LETTERS.length && i != choose) {
				choose = i;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[i]);
				}
			}
		}
		invalidate();
		// True claims the gesture, so its later move and up events come here too.
		return true;
	}
}
