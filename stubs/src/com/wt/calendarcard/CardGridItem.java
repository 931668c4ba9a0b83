package com.wt.calendarcard;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Stands in for CalendarCard's CardGridItem (library not served): the day a grid cell shows, sent
 * with a tapped cell and passed between screens as an extra.
 */
public class CardGridItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer dayOfMonth;
	private boolean enabled;
	private Calendar date;

	public CardGridItem(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public Integer getDayOfMonth() {
		return dayOfMonth;
	}

	public CardGridItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public Calendar getDate() {
		return date;
	}

	public CardGridItem setDate(Calendar date) {
		this.date = date;
		return this;
	}
}
