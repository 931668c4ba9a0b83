package com.wt.calendarcard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stands in for CalendarCard's CalendarCardPager (library not served): pages month cards, opening
 * on this month; as tall as its cards unless its height is fixed.
 */
public class CalendarCardPager extends ViewPager {
	private final CardPagerAdapter mAdapter;

	public CalendarCardPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new CardPagerAdapter(context);
		setAdapter(mAdapter);
		setCurrentItem(CardPagerAdapter.MIDDLE);
	}

	public void setCardListener(CardPagerAdapter.CardListener cardListener) {
		mAdapter.setCardListener(cardListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
			return;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
