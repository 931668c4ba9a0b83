package com.wt.calendarcard;

import android.view.View;

/** Stands in for CalendarCard's OnCellItemClick (library not served): told of a tapped day. */
public interface OnCellItemClick {
	void onCellClick(View v, CardGridItem item);
}
