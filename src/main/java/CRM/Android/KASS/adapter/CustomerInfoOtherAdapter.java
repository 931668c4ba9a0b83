/*
 * Backs an editable list of extra customer fields. Each row shows one label and an editable value,
 * both taken from the first entry of a LinkedHashMap in the shared list. Typing in a row writes
 * straight back into that row's map, so the caller can read the edited values through getAlllist.
 * The delete button clears and removes the row, refreshes the list, and has Util resize the
 * activity's lv_other view. Rows are recycled through the MessageView holder, which also keeps the
 * current TextWatcher so it can be detached before the row is rebound.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.CustomerAddActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.util.Util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomerInfoOtherAdapter extends ArrayAdapter<LinkedHashMap<String,String>> {
	/**
	 * This is the same list object handed to the superclass, so removals here change what the
	 * adapter counts and shows.
	 */
	public  ArrayList<LinkedHashMap<String,String>> list;
	protected final CustomerAddActivity activity;
	private int layoutId;
	boolean fromCustomer = false;
	LayoutInflater inflater;
	
	public CustomerInfoOtherAdapter(CustomerAddActivity _activity, ArrayList<LinkedHashMap<String,String>> list) {
		super(_activity, R.layout.customerinfoother, list);
		activity = _activity;
		this.list = list;					 
		layoutId = R.layout.customerinfoother;
		inflater = LayoutInflater.from(_activity);
	} 
	public CustomerInfoOtherAdapter(CustomerAddActivity _activity, ArrayList<LinkedHashMap<String,String>> list, boolean fromCustomer) {
		super(_activity, R.layout.customerinfoother, list);
		activity = _activity;
		this.list = list;					 
		layoutId = R.layout.customerinfoother;
		inflater = LayoutInflater.from(_activity);
		this.fromCustomer = fromCustomer;
	} 

	
	public Map<String,String> getString(int position) {
		return list.get(position);
	}
	
	public ArrayList<LinkedHashMap<String, String>> getAlllist(){
		return list;
	}
	
	@Override
	public int getCount(){
		return list.size();
	}
	@Override
	public LinkedHashMap<String,String> getItem(int position){
		return list.get(position);
	}
	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		MessageView view = null;
		if (rowView ==null) {
			rowView = inflater.inflate(layoutId, null);
			view = new MessageView();
			view.addother = (LinearLayout)rowView.findViewById(R.id.addother);
			view.txv_othername = (TextView)rowView.findViewById(R.id.othername);
			view.txv_othertext = (EditText)rowView.findViewById(R.id.othertext);
			view.customer_shape = (LinearLayout)rowView.findViewById(R.id.customer_shape);
			rowView.setTag(view);
		}else {
			view = (MessageView)rowView.getTag();
		}
	    
	    /*
		 * 对字段进行圆角
		 */
		if(getCount()>1){
			if(position==0){
				view.customer_shape.setBackgroundResource(R.drawable.shape_top_selector);
				}else if(position==getCount()-1){
					view.customer_shape.setBackgroundResource(R.drawable.shape_bottom_selector);
				}else{
					view.customer_shape.setBackgroundResource(R.drawable.shape_no_corner_selector);
				}
		}else{
			view.customer_shape.setBackgroundResource(R.drawable.shape_corner_selecter);
		}
		
		//响应删除系统标签事件
		view.addother.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is the one captured when this row was bound. notifyDataSetChanged
				// rebinds the rows, so later clicks see the shifted indices.
				getItem(position).clear();
				list.remove(position);
				notifyDataSetChanged();
				Util.SolveListViewAndScrollView(activity.lv_other);
			}
		});

		//依次获得Value和key
		Iterator<Map.Entry<String, String>> iter  = getString(position).entrySet().iterator();
		Map.Entry<String, String> entry = iter.next();
		final String key = entry.getKey();
		String val = entry.getValue();
	    
		view.txv_othername.setText(key);
		//复用的行先移除旧的监听，避免写入其他位置
		if (view.textWatcher != null) {
			view.txv_othertext.removeTextChangedListener(view.textWatcher);
		}
		// The text is set while no watcher is attached, so filling the field does not write back
		// into any map.
		view.txv_othertext.setText(val);
		view.textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// put on an existing key replaces the value and keeps the map's entry order, so
				// the row keeps its label.
				getItem(position).put(key, s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		view.txv_othertext.addTextChangedListener(view.textWatcher);
		
		return rowView;
	}
	/**
	 * The part before "T" and the part between "T" and the first "+" are joined with a space, so
	 * "aTb+c" becomes "a b". Input without a "T" throws ArrayIndexOutOfBoundsException.
	 */
	public String StringtimetoStingtime(String s){
		//将0000-00-00T00:00:00+00:00 格式改为 0000-00-00 00:00:00
		String timeNoT = s.split("T")[0];
		String timeN = s.split("T")[1];
		timeN = timeN.split("[+]")[0];
		return timeNoT+" "+timeN;
	}

	protected static class MessageView {
		protected LinearLayout customer_shape;
		protected TextView txv_othername;
		protected EditText txv_othertext;
		protected LinearLayout addother;
		/**
		 * This is the listener currently attached to txv_othertext, remembered so a recycled row
		 * can detach it before binding another position.
		 */
		protected TextWatcher textWatcher;
	}
	
}
