/*
 * Binds a list of Task objects to rows of one layout, using a view holder kept in each row's tag.
 * Each row shows the task's start time, its note, a shortened last name and an icon when the task
 * is finished. A day header is shown on the first row and on any row whose start day differs from
 * the row above. All time fields are derived from start_time, which StringtimetoStingtime
 * normalises before Util parses it.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.util.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The raw ArrayAdapter is given the list for its own bookkeeping, but row count and row data come
 * from tasksList.
 */
public class tasksofdayAdapter extends ArrayAdapter {

	private int layoutId;
	private LayoutInflater inflater;

	/**
	 * The same list reference goes both to the superclass and into tasksList.
	 */
	public tasksofdayAdapter(Activity _activity, ArrayList<Task> _layoutlist) {
		super(_activity, R.layout.taskofday_layout_lable, _layoutlist);
		setTaskList(_layoutlist);
		layoutId = R.layout.taskofday_layout_lable;
		inflater = LayoutInflater.from(_activity);
	}

	/**
	 * Returns null for a position at or past the end instead of throwing; a negative position
	 * still reaches get and throws.
	 */
	public Task getTask(int position) {
		return position < getTaskList().size() ? getTaskList().get(position)
				: null;
	}

	public void setTaskList(ArrayList<Task> tasksList) {
		this.tasksList = tasksList;
	}

	public ArrayList<Task> getTaskList() {
		return tasksList;
	}

	/**
	 * Read by getCount and getView; replacing it through setTaskList changes what the adapter
	 * shows.
	 */
	private ArrayList<Task> tasksList;

	@Override
	public int getCount() {
		// A null list counts as 0 rows; an empty list also gives 0, which is its size anyway.
		return tasksList == null || tasksList != null
				&& getTaskList().size() <= 0 ? 0 : tasksList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageView view = null;

		// A new row is inflated only when no recycled view is offered; the holder is stored as its
		// tag so later calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			view = new MessageView();

			view.gapView = convertView.findViewById(R.id.gap);
			view.time = (TextView) convertView.findViewById(R.id.time);
			view.time1 = (TextView) convertView.findViewById(R.id.time1);
			view.name = (TextView) convertView.findViewById(R.id.name);
			view.img = (ImageView) convertView.findViewById(R.id.img);
			view.customername = (TextView) convertView
					.findViewById(R.id.customername);
			convertView.setTag(view);
		} else {
			view = (MessageView) convertView.getTag();
		}

		Task task = tasksList.get(position);
		// The header depends on the row above, so a sorted list groups tasks by day. For example,
		// rows starting on days A, A, B show the header on rows 0 and 2 only.
		if (position != 0) {
			Task lasttask = tasksList.get(position - 1);
			if (issamemonth(task, lasttask)) {
				// The header text is left unchanged here because the header is hidden.
				view.gapView.setVisibility(View.GONE);
			} else {
				view.gapView.setVisibility(View.VISIBLE);
				view.time.setText(getday(task));
			}
		} else {
			view.time.setText(getday(task));
			view.gapView.setVisibility(View.VISIBLE);
		}

		// A null progress and any value other than the fixed completion string both hide the icon;
		// INVISIBLE keeps its space in the row.
		if (task.task_progress != null) {
			if (task.task_progress.equals("完成")) {
				view.img.setVisibility(View.VISIBLE);
			} else {
				view.img.setVisibility(View.INVISIBLE);
			}
		} else {
			view.img.setVisibility(View.INVISIBLE);
		}

		view.time1.setText(gettime(task));
		view.name.setText(tasksList.get(position).task_note);
		// Passes the last name through Util.getStringByLength with the argument 3.
		view.customername.setText(Util.getStringByLength(tasksList.get(position)
				.getLastName(), 3));

		return convertView;
	}

	/**
	 * Holder for one row's child views, created once per inflated row and reused through the view
	 * tag.
	 */
	protected static class MessageView {
		protected TextView time;
		protected TextView time1;
		protected TextView name;
		protected TextView customername;
		protected ImageView img;
		public View gapView;
	}

	// Compares year and day of year, i.e. whether both tasks start on the same day
	private boolean issamemonth(Task task, Task lasttask) {

		// Both start times go through the same normalisation as getday and gettime, so all three
		// agree on how a string is read.
		Date date = Util.StringToDateTime(StringtimetoStingtime(task.start_time));
		Date lastdate = Util.StringToDateTime(StringtimetoStingtime(lasttask.start_time));
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date);
		cal2.setTime(lastdate);
		
		// Year is compared too because day-of-year repeats each year.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) ;
	}

	/**
	 * Each call parses start_time again; nothing is cached between getday, gettime and
	 * issamemonth.
	 */
	private String getday(Task task) {

		Date date = Util.StringToDateTime(StringtimetoStingtime(task.start_time));
		return Util.DateTimeToStringWithoutYear(date);
	}

	private String gettime(Task task) {
		
		Date date = Util.StringToDateTime(StringtimetoStingtime(task.start_time));
		return Util.DateTimeToStringHourAndMin(date);
	}

	// Turns "date T time +zone" into "date time", dropping the zone offset
	public String StringtimetoStingtime(String s) {

		// A string without "T" is returned as it is. For example, "aTb+c" becomes "a b". Only a
		// "+" offset is cut, and a null input throws at contains.
		if (s.contains("T")) {

			String a1 = s.split("T")[0];

			String b1 = s.split("T")[1];

			b1 = b1.split("[+]")[0];

			s = a1 + " " + b1;
		}
		return s;
	}
}
