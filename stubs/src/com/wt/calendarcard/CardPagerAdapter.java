package com.wt.calendarcard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Stands in for CalendarCard's CardPagerAdapter (library not served): one CalendarCard per month,
 * page MIDDLE being this month, each handed to the CardListener when made.
 */
public class CardPagerAdapter extends PagerAdapter {
	/** A hundred years of months either side of this one. */
	static final int MIDDLE = 1200;

	public interface CardListener {
		void setCardListener(CalendarCard card);
	}

	private final Context mContext;
	private final SparseArray<CalendarCard> mCards = new SparseArray<CalendarCard>();
	private CardListener mCardListener;

	public CardPagerAdapter(Context context) {
		mContext = context;
	}

	/** Also hands over the cards already made. */
	public void setCardListener(CardListener cardListener) {
		mCardListener = cardListener;
		for (int i = 0; i < mCards.size(); i++)
			cardListener.setCardListener(mCards.valueAt(i));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, position - MIDDLE);
		CalendarCard card = new CalendarCard(mContext);
		card.setDateDisplay(month);
		card.notifyChanges();
		container.addView(card);
		mCards.put(position, card);
		if (mCardListener != null)
			mCardListener.setCardListener(card);
		return card;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mCards.remove(position);
	}

	@Override
	public int getCount() {
		return 2 * MIDDLE + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
