/*
 * Shows a list of checkable text rows backed by maps, where each map holds a "content" value for
 * the label and an "isselected" value whose text form is "true" or "false". The selection setters
 * change only that map entry; a row shows its new state once the list redraws and getView reads
 * the entry again. getSelect and isAllSelect read the same entries to report which rows are
 * chosen.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderBrushLayoutAdapter extends ArrayAdapter{

	protected final Activity activity;
	/**
	 * The same list is passed to the superclass, and every position used by the methods below
	 * indexes into it.
	 */
	protected final ArrayList<HashMap<String, Object>> layoutlist;
	private int layoutId;

	
	public OrderBrushLayoutAdapter(Activity _activity,
			ArrayList<HashMap<String, Object>> _layoutlist) {
		super(_activity, R.layout.order_brush_layout_lable, _layoutlist);
		activity = _activity;
		layoutlist = _layoutlist;
		layoutId = R.layout.order_brush_layout_lable;

	}

	public HashMap<String, Object> getLayoutInfo(int position){
		return layoutlist.get(position);
	}
	
	public ArrayList<HashMap<String, Object>> getAllLayoutlist(){
		return layoutlist;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		MessageView view;

		// The row and its holder are built once; a recycled row reuses the holder stored in its
		// tag and skips the view lookups.
		if (rowView == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(layoutId, null);
			view = new MessageView();

			view.txv_content = (TextView) rowView
					.findViewById(R.id.txv_content);
			view.selected = (CheckBox) rowView
					.findViewById(R.id.ckbox);

			rowView.setTag(view);

		} else {
			view = (MessageView) rowView.getTag();
		}
		if (getCount() == 1) {
			 ((View)view.txv_content.getParent()).setBackgroundResource(R.drawable.shape_no_corner_selector);
			 
		} else if (position == 0) {
			 ((View)view.txv_content.getParent()).setBackgroundResource(R.drawable.shape_no_corner_selector);

		} else if (position == layoutlist.size() - 1) {
			 ((View)view.txv_content.getParent()).setBackgroundResource(R.drawable.shape_no_corner_selector);
			 
		} else {
			 ((View)view.txv_content.getParent()).setBackgroundResource(R.drawable.shape_no_corner_selector);
		}
		
		// This compares the text form, so a Boolean true and the string "true" both check the box;
		// any other value clears it.
		if(getLayoutInfo(position).get("isselected").toString().equals("true")){
			view.selected.setChecked(true);
		}else{
			view.selected.setChecked(false);
		}
		
		HashMap<String, Object> map = getLayoutInfo(position);
		// The label gets five leading spaces before the map's content.
		view.txv_content.setText("     "+map.get("content").toString());
		return rowView;
	}
	
	/**
	 * Toggles the flag: "true" becomes "false", and any other value becomes "true".
	 */
	public void setIsSelected(int position){
		if(getLayoutInfo(position).get("isselected").toString().equals("true")){
			getLayoutInfo(position).put("isselected", "false");
		}else{
			getLayoutInfo(position).put("isselected", "true");
    	}
	}
	public void setSelected(int position){

		getLayoutInfo(position).put("isselected", "true");

	}
	public void setdisSelected(int position){

		getLayoutInfo(position).put("isselected", "false");
    	

	}
	/**
	 * Returns selected positions in ascending order; for example, flags true, false, true give [0,
	 * 2], and an empty list gives an empty result.
	 */
	public  ArrayList<Integer> getSelect() {
		 ArrayList<Integer> Items = new ArrayList<Integer>();
		 for (int i = 0; i < getAllLayoutlist().size(); i++) {
			if(getLayoutInfo(i).get("isselected").toString().equals("true")){
				 Items.add(i);
			 }
		 }
		return Items;				
		}
	
	/**
	 * Only an exact "false" counts as unselected, so any other value passes and an empty list
	 * returns true.
	 */
	public boolean  isAllSelect(){
		boolean is = true;
		 for (int i = 0; i < getAllLayoutlist().size(); i++) {
			if(getLayoutInfo(i).get("isselected").toString().equals("false")){
				is = false;
				break;
			 }
		 }
		return is;
	}
	/**
	 * Holder for one row's label and checkbox, kept as the row's tag.
	 */
	protected static class MessageView {
		protected TextView txv_content;
		protected CheckBox selected;
	}
}
