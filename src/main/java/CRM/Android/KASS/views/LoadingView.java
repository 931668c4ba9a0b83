package CRM.Android.KASS.views;

import CRM.Android.KASS.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Inline loading indicator, a spinner over a line of text. It shows from inflation on; screens
 * hide it with setVisibility once their data has arrived.
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.widget_loading);
		addView(text);
	}
}
