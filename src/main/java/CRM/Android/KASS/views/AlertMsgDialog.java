package CRM.Android.KASS.views;

import CRM.Android.KASS.R;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Confirm dialog: title, message, an optional text field and two buttons. Callers show it first
 * and then fill it in, so the views exist from construction on. Neither button dismisses by
 * itself; the listeners do.
 */
public class AlertMsgDialog extends Dialog {
	private TextView title;
	private TextView message;
	private EditText edit;
	private Button leftButton;
	private Button rightButton;

	public AlertMsgDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.alertmsg_dialog);
		title = (TextView) findViewById(R.id.alertmsg_title);
		message = (TextView) findViewById(R.id.alertmsg_message);
		edit = (EditText) findViewById(R.id.alertmsg_edit);
		leftButton = (Button) findViewById(R.id.alertmsg_left);
		rightButton = (Button) findViewById(R.id.alertmsg_right);
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void setMessage(CharSequence text) {
		message.setText(text);
	}

	/** Shows the text field, hidden until then. */
	public void seteditvisible() {
		edit.setVisibility(View.VISIBLE);
	}

	public EditText getEditTet() {
		return edit;
	}

	public String getEditString() {
		return edit.getText().toString();
	}

	public void setleftbuttontext(CharSequence text) {
		leftButton.setText(text);
	}

	public void setrightbuttontext(CharSequence text) {
		rightButton.setText(text);
	}

	public void setleftbuttonlistener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightbuttonlistener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
}
