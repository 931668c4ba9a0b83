package CRM.Android.KASS.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the customer screens; Android's own Switch does the work (setChecked and
 * OnCheckedChangeListener as callers use them).
 */
public class SwitchButtonIOS extends Switch {

	public SwitchButtonIOS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
