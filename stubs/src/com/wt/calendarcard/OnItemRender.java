package com.wt.calendarcard;

/** Stands in for CalendarCard's OnItemRender (library not served): fills a cell for its day. */
public interface OnItemRender {
	void onRender(CheckableLayout v, CardGridItem item);
}
