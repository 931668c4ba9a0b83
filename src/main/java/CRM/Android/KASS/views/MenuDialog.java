/*
 * Looks up four buttons from the menu_dialog layout once, in the constructor, and passes text and
 * click listeners through to them, so the setters work from construction on. No setter returns or
 * checks anything; each acts on one row.
 */
package CRM.Android.KASS.views;

import CRM.Android.KASS.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Choice dialog of three menu rows and a fourth, set apart, for cancel. Callers show it, place its
 * window and then set each row's text and listener.
 */
public class MenuDialog extends Dialog {
	private Button menu1;
	private Button menu2;
	private Button menu3;
	private Button menu4;

	/**
	 * The layout must hold all four ids: a missing one leaves its field null, and that row's
	 * setters would then throw.
	 */
	public MenuDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.menu_dialog);
		menu1 = (Button) findViewById(R.id.menudialog_menu1);
		menu2 = (Button) findViewById(R.id.menudialog_menu2);
		menu3 = (Button) findViewById(R.id.menudialog_menu3);
		menu4 = (Button) findViewById(R.id.menudialog_menu4);
	}

	public void setmenu1text(CharSequence text) {
		menu1.setText(text);
	}

	public void setmenu2text(CharSequence text) {
		menu2.setText(text);
	}

	public void setmenu3text(CharSequence text) {
		menu3.setText(text);
	}

	public void setmenu4text(CharSequence text) {
		menu4.setText(text);
	}

	public void setmenu1onclick(View.OnClickListener listener) {
		menu1.setOnClickListener(listener);
	}

	public void setmenu2onclick(View.OnClickListener listener) {
		menu2.setOnClickListener(listener);
	}

	public void setmenu3onclick(View.OnClickListener listener) {
		menu3.setOnClickListener(listener);
	}

	public void setmenu4onclick(View.OnClickListener listener) {
		menu4.setOnClickListener(listener);
	}

	/**
	 * GONE takes the third row out of the layout, not just out of sight, so the rows close up and
	 * the dialog offers two choices and cancel.
	 */
	public void setmenu3Visibility_GONE() {
		menu3.setVisibility(View.GONE);
	}
}
