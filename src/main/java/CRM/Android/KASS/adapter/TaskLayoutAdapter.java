/*
 * Draws a simple list of text rows from maps holding a "content" entry, and gives the last row a
 * different background drawable from the others.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskLayoutAdapter extends ArrayAdapter {

	protected final Activity activity;
	protected final ArrayList<HashMap<String,Object>> layoutlist;
	private int layoutId;

	public TaskLayoutAdapter(Activity _activity,
			ArrayList<HashMap<String,Object>> _layoutlist) {
		super(_activity, R.layout.task_layout_lable, _layoutlist);
		activity = _activity;
		layoutlist = _layoutlist;
		layoutId = R.layout.task_layout_lable;
	}

	public HashMap<String,Object> getLayoutInfo(int position) {
		return layoutlist.get(position);
	}
	
	public ArrayList<HashMap<String,Object>> getAllLayoutlist() {
		return layoutlist;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		MessageView view = null;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(layoutId, null);
			view = new MessageView();
			view.txv_content = (TextView) rowView.findViewById(R.id.txv_content); 
			rowView.setTag(view);
		} else {
			view = (MessageView) rowView.getTag();
		}
		// The text colour is reset to black on every call, including for recycled rows.
		view.txv_content.setTextColor(activity.getResources().getColor(R.color.black));
		// The background is chosen by position: a single row or the last row gets
		// shape_no_corner_selector1, and every other row gets shape_no_corner_selector. With three
		// rows, positions 0 and 1 get the first drawable and position 2 the second.
		if (this.getCount() == 1) {
			view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector1);
		}
		else if (position == 0) {
				view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector);
		}
		else if (position < layoutlist.size() - 1) {
			view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector);
		} else {
			view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector1);
		}

		HashMap<String,Object> map = getLayoutInfo(position);
		// The content is prefixed with five spaces as indentation; a map without "content" throws
		// here.
		view.txv_content.setText("     "+map.get("content").toString());
		
		return rowView;
	}

	protected static class MessageView {
		protected TextView txv_content;
	}

}
