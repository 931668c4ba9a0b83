/*
 * Shows a flat list of Task rows, each giving the task note, start time and customer name. Rows
 * are recycled: a new row is inflated only when convertView is null, its child views are looked up
 * once into a TaskView holder stored as the row's tag, and later calls read them back from that
 * tag instead of searching the layout again.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CalendarTaskAdapter extends ArrayAdapter<Task> {

	private List<Task> tasks;
	private Activity activity;

	/**
	 * Holds a row's child views so findViewById runs only when the row is first inflated.
	 */
	protected class TaskView {
		protected LinearLayout llt_task;
		protected TextView title;
		protected TextView customer;
		protected TextView date;
	}

	public CalendarTaskAdapter(Activity activity, List<Task> tasks) {
		super(activity, R.layout.times_square_task, tasks);
		this.activity = activity;
		this.tasks = tasks;
	}

	@Override
	public Task getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TaskView view = null;
		View rowView = convertView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.times_square_task, null);
			view = new TaskView();
			view.llt_task = (LinearLayout) rowView.findViewById(R.id.llt_task);
			view.title = (TextView) rowView.findViewById(R.id.title);
			view.date = (TextView) rowView.findViewById(R.id.date);
			view.customer = (TextView) rowView.findViewById(R.id.customer);
			rowView.setTag(view);
		} else {
			view = (TaskView) rowView.getTag();
		}

		view.title.setText(getItem(position).task_note);
		view.date.setText(getItem(position).start_time);
		// A task with no customer gets an empty string, which also clears any name left on a
		// recycled row.
		view.customer.setText(getItem(position).customer != null ? getItem(position).customer.fullName() : "");
		return rowView;

	}

}
