package CRM.Android.KASS.views;

import CRM.Android.KASS.R;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Progress dialog shown while a request runs: a spinner and a line of text, the string textId or,
 * for 0, the default loading text.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme, int textId) {
		super(context, theme);
		setContentView(R.layout.loading_dialog);
		if (textId != 0) {
			((TextView) findViewById(R.id.loadingdialog_text)).setText(textId);
		}
	}
}
