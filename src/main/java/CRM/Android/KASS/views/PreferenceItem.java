/*
 * A Preference row with a custom widget image and a selectable highlight. The constructor sets the
 * widget layout, and onCreateView caches the row with its title and icon views. Each time the row
 * is bound, onBindView styles the row1 background, shows the icon, and applies the widget image,
 * click listener and selected state. setIsselected, setDrawable and setIcondrawable call
 * notifyChanged so the row is bound again with the new values. setprefernceitemimg and
 * setprefernceitemimgonclick only store values, which take effect at the next bind.
 */
package CRM.Android.KASS.views;

import CRM.Android.KASS.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

public class PreferenceItem extends Preference {
	public PreferenceItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_img_item);
	}

	/**
	 * Image resource for the widget; 0 means onBindView leaves the widget image as the layout
	 * defines it.
	 */
	private int res;
	public ImageView iconimg;
	public TextView textView;
	private View view;
	private View view1;

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Kept in the field view so setIsselected can update the title and icon directly before
		// asking for a rebind.
		view = super.onCreateView(parent);
		iconimg = (ImageView) view.findViewById(android.R.id.icon);
		textView = (TextView) view.findViewById(android.R.id.title);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
		view1 = view.findViewById(R.id.row1);
		// StateListDrawable uses the first state set that matches, in the order added: pressed,
		// then focused, both give bg_blue_sel. A row that is neither pressed, focused nor selected
		// gets bg_blue_light, and a row that is only selected matches none of the sets.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				getContext().getResources().getDrawable(R.color.bg_blue_sel));
		stateListDrawable.addState(new int[] { android.R.attr.state_focused },
				getContext().getResources().getDrawable(R.color.bg_blue_sel));
		stateListDrawable.addState(new int[] {
				-android.R.attr.state_pressed, -android.R.attr.state_focused,
				-android.R.attr.state_selected }, getContext().getResources()
				.getDrawable(R.color.bg_blue_light));
		view1.setBackgroundDrawable(stateListDrawable);
		// The icon shows icondrawable when it is set and is removed from layout with GONE
		// otherwise.
		if (icon != null) {
			if (getIconDrawable() != null) {
				icon.setImageDrawable(getIconDrawable());
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
		}

		myImgView = (ImageView) view.findViewById(R.id.mypreference_widget);
		if (myImgView != null) {
			if (res != 0) {
				myImgView.setImageResource(res);
			}
			if (onClickListener != null) {
				myImgView.setOnClickListener(onClickListener);
			}
			// This checks the bound view parameter, not the field. When selected, row1 is marked
			// pressed and the title selected so they draw those states. Either way, a non-null
			// drawable replaces the icon image set above.
			if (view != null) {
				if (isIsselected()) {
					view1.setPressed(true);
					TextView textView = ((TextView) view
							.findViewById(android.R.id.title));
					textView.setSelected(true);
					ImageView bright = ((ImageView) view
							.findViewById(android.R.id.icon));
					bright.setPressed(true);
					if (getDrawable() != null) {
						bright.setImageDrawable(getDrawable());
						bright.setVisibility(View.VISIBLE);
					}
				} else {
					view1.setPressed(false);
					TextView textView = ((TextView) view
							.findViewById(android.R.id.title));
					textView.setSelected(false);
					ImageView bright = ((ImageView) view
							.findViewById(android.R.id.icon));
					bright.setPressed(false);
					if (getDrawable() != null) {
						bright.setImageDrawable(getDrawable());
						bright.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private ImageView myImgView;

	public void setprefernceitemimg(int res) {
		this.res = res;
	}

	private View.OnClickListener onClickListener = null;

	public void setprefernceitemimgonclick(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private Animation animation = null;

	/**
	 * Starts at once on myImgView, which is only assigned in onBindView, so the row must already
	 * have been bound; a null animation does nothing.
	 */
	public void setprefernceitemimgAnimation(Animation animation) {
		if (animation != null) {
			myImgView.startAnimation(animation);
		}
	}

	private boolean isselected = false;

	public boolean isIsselected() {
		return isselected;
	}

	/**
	 * Stores the flag and, once onCreateView has run, updates the title and icon on the cached
	 * view, then calls notifyChanged so onBindView reapplies the state. Before that, only the flag
	 * is kept and the next bind applies it.
	 */
	public void setIsselected(boolean isselect) {
		this.isselected = isselect;
		if (view != null) {
			if (isIsselected()) {
				TextView textView = ((TextView) view
						.findViewById(android.R.id.title));
				textView.setSelected(true);
				ImageView bright = ((ImageView) view
						.findViewById(android.R.id.icon));
				bright.setVisibility(View.VISIBLE);
				bright.setPressed(true);
			} else {
				TextView textView = ((TextView) view
						.findViewById(android.R.id.title));
				textView.setSelected(false);
				ImageView bright = ((ImageView) view
						.findViewById(android.R.id.icon));
				bright.setVisibility(View.VISIBLE);
				bright.setPressed(false);
			}
			notifyChanged();
		}
	}

	/**
	 * Whenever the widget image exists in the bound row, drawable replaces the icon; icondrawable
	 * is the icon shown otherwise.
	 */
	private Drawable drawable = null;
	private Drawable icondrawable = null;

	public Drawable getDrawable() {
		return drawable;
	}

	public Drawable getIconDrawable() {
		return icondrawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		notifyChanged();
	}

	public void setIcondrawable(Drawable drawable) {
		this.icondrawable = drawable;
		notifyChanged();
	}
}
