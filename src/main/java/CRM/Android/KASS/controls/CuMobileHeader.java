/*
 * Custom header bar with a left button, a centred title and a right button, built from the
 * mobile_header layout inside this LinearLayout. Background resource ids and button texts are kept
 * in fields, and setHeaderType writes them onto the views and sets which buttons are visible. The
 * background setters only store an id, so they take effect at the next setHeaderType call. The
 * text setters that take a CharSequence update the button at once, while the resource-id left text
 * setter only does so in up mode. Padding methods look views up through this layout, so they work
 * only after inflate has added the child.
 */
package CRM.Android.KASS.controls;

import CRM.Android.KASS.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CuMobileHeader extends LinearLayout {

	/**
	 * Views are taken from the inflated child in inflate; the setters for btnRight and title
	 * replace only the field and do not change the layout.
	 */
	private Button btnLeft;
	private Button btnRight;
	private TextView title;
	private Context context;

	/**
	 * Resource ids applied by setHeaderType; textResId stays 0 until set, and
	 * setBackgroundResource(0) removes the title's background.
	 */
	private int leftResId;
	private int rightResId;
	private int textResId;
	private RelativeLayout rlt_mobileheader;
	private CharSequence leftText;
	private CharSequence rightText;
	private CharSequence titleText;
	/**
	 * Switched by setDisplayAsUpEnabled and read by setLeftButtonText(int).
	 */
	private boolean isAsUpEnabled = false;

	/**
	 * Values accepted by setHeaderType; any other value only stores the type and changes no view.
	 */
	public final static int ONLYSHOWLEFT = 1;
	public final static int ONLYSHOWRIGHT = 2;
	public final static int SHOWLEFTRIGHT = 3;
	public final static int SHOWNONE = 4;

	private int type;

	/**
	 * Both constructors set the same defaults before inflate, because inflate reads these fields
	 * through setHeaderType.
	 */
	public CuMobileHeader(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		this.context = context;
		leftResId = R.drawable.mobileheader_btn;
		rightResId = R.drawable.mobileheader_btn;
		type = SHOWLEFTRIGHT;
		inflate();
	}

	public CuMobileHeader(Context context) {
		super(context);
		this.context = context;
		leftResId = R.drawable.mobileheader_btn;
		rightResId = R.drawable.mobileheader_btn;
		type = SHOWLEFTRIGHT;
		inflate();
	}

	private void inflate() {
		// The child is inflated unattached and then added with MATCH_PARENT params, so this header
		// sizes it.
		View v = LayoutInflater.from(context).inflate(R.layout.mobile_header,
				this, false);
		btnLeft = (Button) v.findViewById(R.id.btn_left);
		title = (TextView) v.findViewById(R.id.title);
		btnRight = (Button) v.findViewById(R.id.btn_right);
		rlt_mobileheader = (RelativeLayout) v.findViewById(R.id.rlt_moblieheader);

		type = SHOWLEFTRIGHT;
		// The first apply runs with null texts and a 0 title background.
		setHeaderType(type);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(v, params);

		// Padding runs after addView because these methods search for the buttons through this
		// view; the values are in pixels.
		setLeftButtonPadding(15, 10, 15, 10);
		setRightButtonPadding(15, 10, 15, 10);
	}

	public void setHeaderType(int type) {
		this.type = type;

		// SHOWNONE only hides both buttons and leaves texts and backgrounds as they were;
		// ONLYSHOWRIGHT leaves the left button's text and background as they were.
		switch (type) {
		case ONLYSHOWLEFT:
			btnLeft.setText(leftText);
			btnLeft.setBackgroundResource(leftResId);
			btnLeft.setVisibility(View.VISIBLE);
			title.setBackgroundResource(textResId);
			btnRight.setText(rightText);
			btnRight.setBackgroundResource(rightResId);
			btnRight.setVisibility(View.INVISIBLE);
			break;
		case ONLYSHOWRIGHT:
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setText(rightText);
			title.setBackgroundResource(textResId);
			btnRight.setBackgroundResource(rightResId);
			btnRight.setVisibility(View.VISIBLE);
			break;
		case SHOWLEFTRIGHT:
			btnLeft.setText(leftText);
			btnLeft.setBackgroundResource(leftResId);
			btnLeft.setVisibility(View.VISIBLE);
			title.setBackgroundResource(textResId);
			btnRight.setText(rightText);
			btnRight.setBackgroundResource(rightResId);
			btnRight.setVisibility(View.VISIBLE);
			break;
		case SHOWNONE:
			btnLeft.setVisibility(View.INVISIBLE);
			btnRight.setVisibility(View.INVISIBLE);
			break;
		}

	}

	/**
	 * Only changes the stored left background and the left padding; the new background shows after
	 * the next setHeaderType call.
	 */
	public void setDisplayAsUpEnabled(boolean b) {
		this.isAsUpEnabled = b;
		if (b) {
			leftResId = R.drawable.mobileheader_btn_back;
			setLeftButtonPadding(15, 10, 15, 10);

		} else {
			leftResId = R.drawable.mobileheader_btn;
		}
	}

	public void setLeftButtonImageBackgroundResource(int rid) {
		leftResId = rid;
	}

	public void setLeftButtonOnClickListener(android.view.View.OnClickListener onclicklistener) {
		btnLeft.setOnClickListener(onclicklistener);
	}

	public void setLeftButtonText(CharSequence charsequence) {
		leftText = charsequence;
		setBoldText(btnLeft, leftText);
	}

	/**
	 * Unlike the CharSequence overload, the text reaches the button only in up mode; otherwise it
	 * is stored and shown by the next setHeaderType call.
	 */
	public void setLeftButtonText(int id) {
		leftText = context.getResources().getString(id);
		if (isAsUpEnabled) {
			setBoldText(btnLeft, leftText + "");
		}
	}

	public void setMobileHeaderBackgroundResource(int rid) {
		rlt_mobileheader.setBackgroundResource(rid);
	}

	public void setRightButtonImageBackgroundResource(int rid) {
		rightResId = rid;
	}

	public void setTextViewImageBackgroundResource(int rid) {
		textResId = rid;
	}

	/**
	 * Despite the name, this sets padding on the layout that wraps the button.
	 */
	public void setRightButtonMargin(int left, int top, int right, int bottom) {
		LinearLayout rightBtnLayout = (LinearLayout) this
				.findViewById(R.id.right_btn_layout);
		rightBtnLayout.setPadding(left, top, right, bottom);
	}

	public void setLeftButtonMargin(int left, int top, int right, int bottom) {
		LinearLayout leftBtnLayout = (LinearLayout) this
				.findViewById(R.id.left_btn_layout);
		leftBtnLayout.setPadding(left, top, right, bottom);
	}

	public void setLeftButtonPadding(int left, int top, int right, int bottom) {
		Button leftBtn = (Button) this.findViewById(R.id.btn_left);
		leftBtn.setPadding(left, top, right, bottom);
	}

	public void setRightButtonPadding(int left, int top, int right, int bottom) {
		Button rightBtn = (Button) this.findViewById(R.id.btn_right);
		rightBtn.setPadding(left, top, right, bottom);
	}

	public Button getBtnRight() {
		return btnRight;
	}

	public void setBtnRight(Button btnRight) {
		this.btnRight = btnRight;
	}

	public void setRightButtonOnClickListener(android.view.View.OnClickListener onclicklistener) {
		btnRight.setOnClickListener(onclicklistener);
	}

	public void setRightButtonText(CharSequence charsequence) {
		rightText = charsequence;
		setBoldText(btnRight, rightText);
	}

	public void setRightButtonText(int id) {
		rightText = context.getResources().getString(id);
		setBoldText(btnRight, rightText);
	}

	/**
	 * Stores the right background id only; it shows after the next setHeaderType call.
	 */
	public void setRightAsAdd(boolean s) {
		if (s)
			rightResId = R.drawable.mobile_header_add;
		else
			rightResId = R.drawable.mobileheader_btn;
	}

	public void setTitleOnClickListener(android.view.View.OnClickListener onclicklistener) {
		title.setOnClickListener(onclicklistener);
	}

	public void setTitleText(CharSequence charsequence) {
		titleText = charsequence;
		title.setText(titleText);
	}

	public void setTitleText(int id) {
		titleText = context.getResources().getString(id);
		title.setText(titleText);
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	 /**
	  * Only sets the text; no typeface change is made.
	  */
	 private void setBoldText(TextView tv, CharSequence text){
	    	tv.setText(text);
	    }
}
