/*
 * Shows a list of message maps, binding each map's "id", "content" and "time" values as text into
 * the three TextViews of a recycled row held by MessageView.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomerMessagesAdapter extends ArrayAdapter{
	
	protected final ArrayList<HashMap<String, Object>> messagelist;
	protected final Activity activity;
	private int layoutId;
	
	
	public CustomerMessagesAdapter(Activity _activity, ArrayList<HashMap<String, Object>> _messagelist) {
		super(_activity, R.layout.customer_messages_lable, _messagelist);
		activity = _activity;
		messagelist = _messagelist;
		layoutId = R.layout.customer_messages_lable;
	} 
	
	/**
	 * Returns the caller's map itself, so changes made to it show on the next redraw.
	 */
	public HashMap<String, Object> getMessage(int position) {
		return messagelist.get(position);
	}
	
	public ArrayList<HashMap<String, Object>> getAllProducts() {
		return messagelist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		MessageView view = null;
		if (rowView ==null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(layoutId, null);
			view = new MessageView();
			view.txv_id = (TextView)rowView.findViewById(R.id.txv_id);
			view.txv_content = (TextView)rowView.findViewById(R.id.txv_content);
			view.txv_time = (TextView)rowView.findViewById(R.id.txv_time);
			rowView.setTag(view);
		}else {
			view = (MessageView)rowView.getTag();
		}
		// Each map must hold non-null values under "id", "content" and "time". A missing key
		// yields null, and toString then throws NullPointerException. Any value type works, since
		// only its toString text is shown.
		HashMap<String, Object> map = getMessage(position);
		view.txv_id.setText(map.get("id").toString());
		view.txv_content.setText(map.get("content").toString());
		view.txv_time.setText(map.get("time").toString());
		 
	return rowView;
	}

	protected static class MessageView {
		protected TextView txv_id;
		protected TextView txv_content;
		protected TextView txv_time;
	}
	
}
