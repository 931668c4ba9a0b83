package com.wt.calendarcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wt.calendar_card.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarCardTest {

	@Test
	public void showsTheDaysOfAMonthAndReportsATappedDay() {
		CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication());
		Calendar february = Calendar.getInstance();
		february.set(2014, Calendar.FEBRUARY, 10);
		card.setDateDisplay(february);
		card.notifyChanges();

		assertEquals("2014年  02月 ", ((TextView) card.findViewById(R.id.cardTitle)).getText().toString());
		ViewGroup grid = (ViewGroup) card.findViewById(R.id.cardGrid);
		List<CheckableLayout> days = new ArrayList<CheckableLayout>();
		for (int y = 0; y < grid.getChildCount(); y++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(y);
			for (int x = 0; x < row.getChildCount(); x++)
				if (row.getChildAt(x).getVisibility() == View.VISIBLE)
					days.add((CheckableLayout) row.getChildAt(x));
		}
		assertEquals(28, days.size());
		for (int i = 0; i < days.size(); i++)
			assertEquals(String.valueOf(i + 1), ((TextView) days.get(i).getChildAt(1)).getText().toString());
		// 1 February 2014 was a Saturday, the sixth column of a Monday-first week.
		assertSame(days.get(0), ((ViewGroup) grid.getChildAt(0)).getChildAt(5));

		final List<CardGridItem> tapped = new ArrayList<CardGridItem>();
		card.setOnCellItemClick(new OnCellItemClick() {
			@Override
			public void onCellClick(View v, CardGridItem item) {
				tapped.add(item);
			}
		});
		days.get(13).performClick();

		assertEquals(1, tapped.size());
		assertEquals(14, tapped.get(0).getDayOfMonth().intValue());
		Calendar date = tapped.get(0).getDate();
		assertEquals(2014, date.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
		assertEquals(14, date.get(Calendar.DAY_OF_MONTH));
		assertTrue(days.get(13).isChecked());
	}
}
