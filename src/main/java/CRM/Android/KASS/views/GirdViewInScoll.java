package CRM.Android.KASS.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid for use inside a ScrollView. Without its own scroll bar (setHaveScrollbar(false)) it takes
 * the height of all its rows, so the enclosing ScrollView does the scrolling.
 */
public class GirdViewInScoll extends GridView {
	private boolean haveScrollbar = true;

	public GirdViewInScoll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
