package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stands in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu, not served):
 * an ActionBarSherlock activity whose window (with its action bar) or, with the sliding action bar
 * off, only its content becomes the above view of a SlidingMenu once created; the behind view is
 * set with setBehindContentView.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu;
	private boolean mActionBarSlides = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup parent = (ViewGroup) (mActionBarSlides ? getWindow().getDecorView() : findViewById(android.R.id.content));
		View above = parent.getChildAt(0);
		parent.removeView(above);
		TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		if (a.getResourceId(0, 0) != 0)
			above.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		mSlidingMenu.setContent(above);
		parent.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Also finds the behind view's views, before the menu is in the window. */
	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		return view != null || mSlidingMenu == null ? view : mSlidingMenu.findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		mActionBarSlides = slidingActionBarEnabled;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
