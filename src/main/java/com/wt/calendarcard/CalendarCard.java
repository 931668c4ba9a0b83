/*
 * Shows one month as a Monday-first grid of checkable day cells under a colored year and month
 * title, marking days found in a task map with one of two images. The constructors call init,
 * which inflates the card, labels the weekdays, adds a divider, content view and mark image to
 * every cell, then runs updateCells to tag and render the cells from dateDisplay. setDateDisplay
 * only redraws the title and setTasks only stores the map; the grid reflects them after
 * notifyChanges, which also turns on the today highlight. Clicking a cell checks only that cell
 * and passes its CardGridItem tag to the OnCellItemClick listener.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wt.calendar_card.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class CalendarCard extends RelativeLayout {

	/**
	 * Calendar.
	 */
	private Calendar dateDisplay;

	/**
	 * Views references
	 */
	private TextView cardTitle;
	/**
	 * Holds row LinearLayouts whose children are CheckableLayout cells; init walks it row by row,
	 * so cells ends up in reading order, which the counter in updateCells relies on.
	 */
	private LinearLayout cardGrid;

	/**
	 * Cells layout resource layout
	 */
	private int itemLayout = R.layout.card_item_simple;

	/**
	 * Cells references
	 */
	private ArrayList<CheckableLayout> cells = new ArrayList<CheckableLayout>();

	/**
	 * Custom cell renderer
	 */
	private OnItemRender mOnItemRender;

	/**
	 * Default cell renderer
	 */
	private OnItemRender mOnItemRenderDefault;

	/**
	 * Pass click to listener
	 */
	private OnCellItemClick mOnCellItemClick;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public CalendarCard(Context context) {
		super(context);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * inits week day labels and the month grid cells
	 */
	private void init(Context ctx) {
		// In the layout editor nothing is inflated, so cardTitle, cardGrid and cells stay empty.
		if (isInEditMode())
			return;

		View cardView = LayoutInflater.from(ctx).inflate(R.layout.card_view,
				null, false);

		if (dateDisplay == null)
			dateDisplay = Calendar.getInstance();

		cardTitle = (TextView) cardView.findViewById(R.id.cardTitle);

		cardGrid = (LinearLayout) cardView.findViewById(R.id.cardGrid);

		// Must come after cardTitle is found, since setDateDisplay writes the title into it.
		setDateDisplay(dateDisplay);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, 2);
		((TextView) cardView.findViewById(R.id.cardDay1))
				.setText("\u4e00");
		cal.add(Calendar.DAY_OF_WEEK, 1);
		((TextView) cardView.findViewById(R.id.cardDay2))
				.setText("\u4e8c");
		cal.add(Calendar.DAY_OF_WEEK, 1);
		((TextView) cardView.findViewById(R.id.cardDay3))
				.setText("\u4e09");
		cal.add(Calendar.DAY_OF_WEEK, 1);
		((TextView) cardView.findViewById(R.id.cardDay4))
				.setText("\u56db");
		cal.add(Calendar.DAY_OF_WEEK, 1);
		((TextView) cardView.findViewById(R.id.cardDay5))
				.setText("\u4e94");
		cal.add(Calendar.DAY_OF_WEEK, 1);
		((TextView) cardView.findViewById(R.id.cardDay6))
				.setText("\u516d");
		cal.add(Calendar.DAY_OF_WEEK, 1);
		((TextView) cardView.findViewById(R.id.cardDay7))
				.setText("\u65e5");

		LayoutInflater la = LayoutInflater.from(ctx);

		for (int y = 0; y < cardGrid.getChildCount(); y++) {
			LinearLayout row = (LinearLayout) cardGrid.getChildAt(y);

			for (int x = 0; x < row.getChildCount(); x++) {
				final CheckableLayout cell = (CheckableLayout) row
						.getChildAt(x);

				// Unchecks every cell, then checks the clicked one, so at most one cell is checked
				// at a time.
				cell.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						for (CheckableLayout cell : cells)
							cell.setChecked(false);

						((CheckableLayout) v).setChecked(true);

						if (getOnCellItemClick() != null)
							getOnCellItemClick().onCellClick(v,
									(CardGridItem) v.getTag());
					}

				});

				// Child order is fixed: index 0 is the 2-pixel gray divider, 1 the inflated
				// itemLayout content, 2 the 13x13 mark image. updateCells and the default renderer
				// reach them by these indexes, so reordering the addView calls breaks both.
				View cellContent = la.inflate(itemLayout, cell, false);
				View view = new View(getContext());
				view.setBackgroundColor(getResources().getColor(
						android.R.color.darker_gray));
				// 设置布局及大小
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 2));
				// 设置间距
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				p.setMargins(0, 0, 0, 10);
				view.setLayoutParams(p);

				ImageView imgView = new ImageView(getContext());
				imgView.setLayoutParams(new LinearLayout.LayoutParams(13, 13));
				LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) imgView
						.getLayoutParams();
				p1.setMargins(0, 10, 0, 0);
				imgView.setLayoutParams(p1);

				cell.addView(view);
				cell.addView(cellContent);

				cell.addView(imgView);

				cells.add(cell);
			}
		}
		addView(cardView);

		// Assumes the root of itemLayout is a TextView and writes the day number into it.
		mOnItemRenderDefault = new OnItemRender() {

			@Override
			public void onRender(CheckableLayout v, CardGridItem item) {
				((TextView) v.getChildAt(1)).setText(item.getDayOfMonth()
						.toString());
			}
		};
		// With fromInit true, the first pass never highlights today; only notifyChanges turns that
		// on.
		fromInit = true;
		updateCells();
	}

	/**
	 * Counts the leading cells before day 1 in a Monday-first week, from Calendar's DAY_OF_WEEK
	 * (Sunday 1 to Saturday 7): Monday 2 gives 0, Wednesday 4 gives 2, Sunday 1 gives 6.
	 */
	private int getDaySpacing(int dayOfWeek) {
		return 1 == dayOfWeek ? 6 : dayOfWeek - 2;
	}

	/**
	 * Counts the trailing cells after the last day up to Sunday: Friday 6 gives 2, Saturday 7
	 * gives 1, Sunday 1 gives 0.
	 */
	private int getDaySpacingEnd(int dayOfWeek) {
		return 1 == dayOfWeek ? 0 : 8 - dayOfWeek;
	}

	private boolean fromInit = true;

	/**
	 * Fills cells in order using one shared counter: filler days from the previous month, then
	 * each day of the shown month, then trailing filler, and finally hides the rest. For a 31-day
	 * month starting on a Wednesday, that is 2 + 31 + 2 = 35 cells. Each cell gets a CardGridItem
	 * tag and goes through the custom renderer, or the default one when none is set.
	 */
	private void updateCells() {
		Calendar cal;
		Integer counter = 0;

		// Works on a clone so that setting fields never moves dateDisplay itself.
		if (dateDisplay != null)
			cal = (Calendar) dateDisplay.clone();
		else
			cal = Calendar.getInstance();

		// set first day of actual month
		cal.set(Calendar.DATE, 1);
		int daySpacing = getDaySpacing(cal.get(Calendar.DAY_OF_WEEK));

		// complete first week days spacing with last days of previous month
		if (daySpacing > 0) {
			Calendar prevMonth = (Calendar) dateDisplay.clone();
			prevMonth.add(Calendar.MONTH, -1);
			prevMonth.set(Calendar.DATE,
					prevMonth.getActualMaximum(Calendar.DATE));
			int lastDayOfPrevMonth = prevMonth.get(Calendar.DATE);

			// With daySpacing 2 and a 31-day previous month, i runs 30, 31; these cells are
			// disabled and INVISIBLE, so they keep their place in the row.
			for (int i = (lastDayOfPrevMonth - daySpacing + 1); i < (lastDayOfPrevMonth + 1); i++) {
				CheckableLayout cell = cells.get(counter);

				cell.setTag(new CardGridItem(i).setEnabled(false));
				cell.setEnabled(false);
				cell.setVisibility(View.INVISIBLE);

				(mOnItemRender == null ? mOnItemRenderDefault : mOnItemRender)
						.onRender(cell, (CardGridItem) cell.getTag());

				counter++;
			}
		}

		for (int day = cal.get(Calendar.DATE), maxDay = cal
				.getActualMaximum(Calendar.DATE) + 1, i = day; i < maxDay; i++, counter++) {
			// set Day of Month on this calendar, and clone the calendar to
			// pass to args
			cal.set(Calendar.DATE, (i - 1));
			Calendar date = (Calendar) cal.clone();
			// the day set above is one behind, so move the clone to day i
			date.add(Calendar.DATE, 1);

			CheckableLayout cell = cells.get(counter);

			cell.setTag(new CardGridItem(i).setEnabled(true).setDate((date)));
			cell.setEnabled(true);
			cell.setVisibility(View.VISIBLE);

			((ImageView) cell.getChildAt(2)).setImageDrawable(null);
			// The mark was cleared above because cells are reused across redraws. A tasks key is
			// the day formatted as yyyy-MM-dd; a value equal to the literal below shows ok, and
			// any other non-null value shows no.
			if (tasks != null) {
				String task_progress = tasks.get(DateFormat.format(
						"yyyy-MM-dd", date));
				if (task_progress != null) {
					if ("完成".equals(task_progress)) {
						((ImageView) cell.getChildAt(2)).setImageDrawable(cell
								.getResources().getDrawable(R.drawable.ok));
					} else {
						((ImageView) cell.getChildAt(2)).setImageDrawable(cell
								.getResources().getDrawable(R.drawable.no));
					}
				}

			}

			// Today, compared as yyyy-MM-dd strings, gets the now background only after
			// notifyChanges. Every other day, and every day during init, gets card_item_bg, which
			// also resets a cell that was today on an earlier redraw.
			if (!fromInit
					&& ((String) DateFormat.format("yyyy-MM-dd", new Date())
							.toString()).equals((String) DateFormat.format(
							"yyyy-MM-dd", date).toString()))
				cell.getChildAt(1).setBackgroundDrawable(cell.getResources().getDrawable(R.drawable.now));
			else
				cell.getChildAt(1).setBackgroundDrawable(cell.getResources().getDrawable(R.drawable.card_item_bg));

			// call render in the same loop to avoid another iteration over
			// cells
			(mOnItemRender == null ? mOnItemRenderDefault : mOnItemRender)
					.onRender(cell, (CardGridItem) cell.getTag());
		}

		if (dateDisplay != null)
			cal = (Calendar) dateDisplay.clone();
		else
			cal = Calendar.getInstance();

		// Moves the clone to the month's last day so its weekday decides how many trailing filler
		// cells follow.
		cal.set(
				Calendar.DATE,
				cal.getActualMaximum(Calendar.DATE));

		daySpacing = getDaySpacingEnd(cal.get(Calendar.DAY_OF_WEEK));

		// complete last week days spacing with first days of next month
		if (daySpacing > 0)
			for (int i = 0; i < daySpacing; i++, counter++) {
				CheckableLayout cell = cells.get(counter);

				cell.setTag(new CardGridItem(i + 1).setEnabled(false));
				cell.setEnabled(false);
				cell.setVisibility(View.INVISIBLE);

				(mOnItemRender == null ? mOnItemRenderDefault : mOnItemRender)
						.onRender(cell, (CardGridItem) cell.getTag());
			}

		// hide remaining cells
		if (counter < cells.size()) {
			// Leftover cells are GONE rather than INVISIBLE, so they take no space, unlike the
			// filler cells.
			for (int i = counter; i < cells.size(); i++)
				cells.get(i).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public int getItemLayout() {
		return itemLayout;
	}

	/**
	 * itemLayout is read only in init, which runs from the constructors, so a change here does not
	 * affect existing cells.
	 */
	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	public OnItemRender getOnItemRender() {
		return mOnItemRender;
	}

	/**
	 * Used from the next updateCells onward, that is, from the next notifyChanges.
	 */
	public void setOnItemRender(OnItemRender onItemRender) {
		this.mOnItemRender = onItemRender;
	}

	public Calendar getDateDisplay() {
		return dateDisplay;
	}

	/**
	 * Stores the calendar and rebuilds the title as the four-digit year, a literal, the two-digit
	 * month and another literal, each colored with R.color.red. Cells are not redrawn until
	 * notifyChanges.
	 */
	public void setDateDisplay(Calendar dateDisplay) {
		this.dateDisplay = dateDisplay;

		String year = new SimpleDateFormat("yyyy").format(dateDisplay.getTime());
		String month = new SimpleDateFormat("MM").format(dateDisplay.getTime());
		Spannable WordToSpan = new SpannableString(year);
		WordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0 , WordToSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cardTitle.setText(WordToSpan);
		Spannable WordToSpan1 = new SpannableString("年  ");
		WordToSpan1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0 , WordToSpan1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cardTitle.append(WordToSpan1);
		Spannable WordToSpan2 = new SpannableString(month);
		WordToSpan2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0 , WordToSpan2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cardTitle.append(WordToSpan2);
		Spannable WordToSpan3 = new SpannableString("月 ");
		WordToSpan3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0 , WordToSpan3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cardTitle.append(WordToSpan3);
	}

	public OnCellItemClick getOnCellItemClick() {
		return mOnCellItemClick;
	}

	public void setOnCellItemClick(OnCellItemClick mOnCellItemClick) {
		this.mOnCellItemClick = mOnCellItemClick;
	}
	/**
	 * Maps a yyyy-MM-dd day string to a status value read by updateCells; null means no day is
	 * marked.
	 */
	private Map<String, String> tasks;

	/**
	 * Redraws every cell from dateDisplay, tasks and the current renderer, with the today
	 * highlight enabled from now on.
	 */
	public void notifyChanges() {
		fromInit = false;
		updateCells();
	}
	public Map<String, String> getTasks() {
		return tasks;
	}
	/**
	 * Only stores the reference; call notifyChanges to show the marks.
	 */
	public void setTasks(Map<String, String> tasks) {
		this.tasks = tasks;
	}

}
