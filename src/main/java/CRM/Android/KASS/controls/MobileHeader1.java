/*
 * A header bar view that inflates a layout holding a left button, a title, a right button and a
 * further button, and adds it to itself as a filling child. Text setters update their button at
 * once. Drawable ids and the left text set by resource id are only stored, and reach the buttons
 * on the next setHeaderType call. So callers set texts and drawables first and then call
 * setHeaderType. Padding and margin helpers look views up by id, so they work only after inflate
 * has added the layout.
 */
package CRM.Android.KASS.controls;

import CRM.Android.KASS.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MobileHeader1 extends LinearLayout {

	/**
	 * Modes for setHeaderType; any other value is stored but changes no view, since the switch has
	 * no default branch.
	 */
	public static final int ONLYSHOWLEFT = 1;
	public static final int ONLYSHOWRIGHT = 2;
	public static final int SHOWLEFTRIGHT = 3;
	public static final int SHOWNONE = 4;

	private Button btnLeft;
	private Button btnRight;
	private Button btnRightbrunch;

	

	private RelativeLayout rlt_mobileheader;

	private TextView title;

	private CharSequence leftText;
	private CharSequence rightText;
	private CharSequence titleText;

	/**
	 * Stored drawable ids that are pushed to the views only inside setHeaderType; textResId stays
	 * at its default until setTextViewImageBackgroundResource is called.
	 */
	private int leftResId;
	private int rightResId;
	private int textResId;

	private int type;

	/**
	 * When true, the left button uses the back drawable and setLeftButtonText(int) refreshes the
	 * button text at once.
	 */
	private boolean isAsUpEnabled = false;

	private Context context;

	public MobileHeader1(Context context) {
		super(context);
		this.context = context;
		leftResId = R.drawable.mobileheader_btn;
		rightResId = R.drawable.mobileheader_btn;
		type = SHOWLEFTRIGHT;
		inflate();
	}

	public MobileHeader1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		leftResId = R.drawable.mobileheader_btn;
		rightResId = R.drawable.mobileheader_btn;
		type = SHOWLEFTRIGHT;
		inflate();
	}

	/**
	 * The layout is inflated without attaching, then added with fill-parent params. Padding comes
	 * after addView because findViewById on this view searches only its children, so before
	 * addView the buttons would not be found.
	 */
	private void inflate() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.cusmobile_header, this, false);

		btnLeft = (Button) view.findViewById(R.id.btn_left);
		title = (TextView) view.findViewById(R.id.title);
		btnRight = (Button) view.findViewById(R.id.btn_right);
		btnRightbrunch = (Button) view.findViewById(R.id.btn_brunch);
		rlt_mobileheader = (RelativeLayout) view
				.findViewById(R.id.rlt_moblieheader);
		type = SHOWLEFTRIGHT;
		setHeaderType(type);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addView(view, lp);
		setLeftButtonPadding(15, 10, 15, 10);
		setRightButtonPadding(15, 10, 15, 10);
	}

	public void setbtnRightbrunchselected(boolean isbrunchselect) {
		btnRightbrunch.setSelected(isbrunchselect);
	}

	/**
	 * Copies the stored texts and drawable ids onto the buttons and title for the chosen mode. For
	 * example, setRightAsAdd(true) followed by setHeaderType(SHOWLEFTRIGHT) shows the add drawable
	 * on a visible right button. SHOWNONE only hides both buttons and leaves their texts,
	 * drawables and the title background as they were.
	 */
	public void setHeaderType(int type) {
		this.type = type;
		switch (type) {
		case ONLYSHOWLEFT:
			btnLeft.setText(leftText);
			btnLeft.setBackgroundResource(leftResId);
			btnLeft.setVisibility(View.VISIBLE);

			title.setBackgroundResource(textResId);

			btnRight.setText(rightText);
			btnRight.setBackgroundResource(rightResId);
			// INVISIBLE rather than GONE, so the hidden button still takes its space in the
			// layout.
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
	 * Only changes leftResId and isAsUpEnabled; the new drawable appears after the next
	 * setHeaderType call.
	 */
	public void setDisplayAsUpEnabled(boolean enabled) {
		isAsUpEnabled = enabled;
		if (isAsUpEnabled) {
			leftResId = R.drawable.mobileheader_btn_back;
			setLeftButtonPadding(15, 10, 15, 10);
		} else {
			leftResId = R.drawable.mobileheader_btn;
		}
	}

	public void setLeftButtonImageBackgroundResource(int resId) {
		leftResId = resId;
	}

	public void setLeftButtonOnClickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setLeftButtonText(CharSequence text) {
		leftText = text;
		setBoldText(btnLeft, leftText);
	}

	/**
	 * Stores the resolved string but writes it to the button only in as-up mode; otherwise it
	 * appears on the next setHeaderType in a mode that shows the left button.
	 */
	public void setLeftButtonText(int resId) {
		leftText = context.getResources().getString(resId);
		if (isAsUpEnabled) {
			setBoldText(btnLeft, leftText + "");
		}
	}

	public void setMobileHeaderBackgroundResource(int resId) {
		rlt_mobileheader.setBackgroundResource(resId);

	}

	public void setRightButtonImageBackgroundResource(int resId) {
		rightResId = resId;
	}

	public void setTextViewImageBackgroundResource(int resId) {
		textResId = resId;
	}

	/**
	 * Sets the padding of the layout around the right button, not the button's own margin.
	 */
	public void setRightButtonMargin(int left, int top, int right, int bottom) {
		LinearLayout lLayout = (LinearLayout) findViewById(R.id.right_btn_layout);
		lLayout.setPadding(left, top, right, bottom);
	}

	public void setLeftButtonMargin(int left, int top, int right, int bottom) {
		LinearLayout lLayout = (LinearLayout) findViewById(R.id.left_btn_layout);
		lLayout.setPadding(left, top, right, bottom);
	}

	/**
	 * Resolves the button by id on each call, so it needs the inflated layout to be attached
	 * already.
	 */
	public void setLeftButtonPadding(int left, int top, int right, int bottom) {
		Button btLayout = (Button) findViewById(R.id.btn_left);
		btLayout.setPadding(left, top, right, bottom);
	}

	public void setRightButtonPadding(int left, int top, int right, int bottom) {
		Button btLayout = (Button) findViewById(R.id.btn_right);
		btLayout.setPadding(left, top, right, bottom);
	}

	public Button getBtnRight() {
		return btnRight;
	}

	/**
	 * Replaces only the field; the button on screen is unchanged, and later calls such as
	 * setHeaderType act on the given object.
	 */
	public void setBtnRight(Button btnRight) {
		this.btnRight = btnRight;
	}

	public void setRightButtonOnClickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setRightButtonbrunchOnClickListener(OnClickListener listener) {
		btnRightbrunch.setOnClickListener(listener);
	}

	public void setRightButtonText(CharSequence text) {
		rightText = text;
		setBoldText(btnRight, rightText);
	}

	public void setRightButtonText(int resId) {
		rightText = context.getResources().getString(resId);
		setBoldText(btnRight, rightText);
	}

	public void setRightAsAdd(boolean value) {
		// Picks between the add drawable and the default one; it is shown after the next
		// setHeaderType call.
		rightResId = value ? R.drawable.mobile_header_add : R.drawable.mobileheader_btn;
	}

	public void setTitleOnClickListener(OnClickListener listener) {
		title.setOnClickListener(listener);
	}

	public void setTitleText(CharSequence text) {
		titleText = text;
		title.setText(titleText);
	}

	public void setTitleText(int resId) {
		titleText = context.getResources().getString(resId);
		title.setText(titleText);
	}

	public TextView getTitle() {
		return title;
	}

	/**
	 * Replaces only the field; later title setters act on the given view instead of the inflated
	 * one.
	 */
	public void setTitle(TextView title) {
		this.title = title;
	}

	public void setTitleOnclicklistner(OnClickListener listner) {
		this.title.setOnClickListener(listner);
	}

	/**
	 * Puts the drawable at the end (right) side of the title, sized to the drawable's intrinsic
	 * bounds.
	 */
	public void setTitledrawable(int drawable) {
		this.title.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(drawable), null);
	}

	/**
	 * Sets the text as given and does not change the typeface.
	 */
	private void setBoldText(TextView textView, CharSequence text) {
		textView.setText(text);
	}
}
