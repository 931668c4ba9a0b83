/*
 * Shows customers in a selectable list. Each row has the name, a group label looked up by the
 * customer's group id, and a check box. The check state comes from each Customer's isSelected
 * flag. selectedCustomers is a separate list that the caller fills and empties; getView reads only
 * the flag, and the add and remove methods change only the list.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomersBrowserAdapter extends ArrayAdapter{
	
	protected final ArrayList<Customer> layoutlist;
	private LayoutInflater inflater;
	private int layoutId;
	
	private ArrayList<Customer> selectedCustomers = new ArrayList<Customer>();

	/**
	 * Maps a group id to the label shown after the group tag. The constructor replaces this empty
	 * default with the caller's map.
	 */
	private Map<String,String> customerOfGroup = new HashMap<String, String>();
	
	
	public CustomersBrowserAdapter(Activity _activity, ArrayList<Customer> _layoutlist, Map<String,String> customerOfGroup) {
		super(_activity, R.layout.customerselected_lable, _layoutlist);
		layoutlist = _layoutlist;
		layoutId = R.layout.customerselected_lable;
		this.customerOfGroup = customerOfGroup;
		inflater = LayoutInflater.from(_activity);
	} 
	
	public Customer getCustomer(int position) {
		return layoutlist.get(position);
	}
	
	public ArrayList<Customer> getAllLayoutlist() {
		return layoutlist;
	}

	public ArrayList<Customer> getSelectedCustomers() {
		return selectedCustomers;
	}
	
	public void addSelectedCustomer(Customer customer){
		selectedCustomers.add(customer);
	}
	/**
	 * Removes the first element equal to the customer, as judged by Customer.equals.
	 */
	public void removeSelectedCustomer(Customer customer){
		selectedCustomers.remove(customer);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		MessageView view = null;
		if (rowView ==null) {
			rowView = inflater.inflate(layoutId, null);
			view = new MessageView();
			view.txv_name = (TextView)rowView.findViewById(R.id.txv_name);
			view.txv_group = (TextView)rowView.findViewById(R.id.txv_group);
			view.txv_group_tag = (TextView) rowView.findViewById(R.id.txv_group_tag);
			view.ckb_selected = (CheckBox)rowView.findViewById(R.id.ckb_selected);
			rowView.setTag(view);
		}else {
			view = (MessageView)rowView.getTag();
		}
		final Customer customer = getCustomer(position);
		if(customer.firstName==null){
			view.txv_name.setText("");
		}else {
			view.txv_name.setText(customer.firstName);
		}

		// The name shown is the first name set above, followed by the last name when it is not
		// null.
		if(customer.lastName==null){
			// The names are joined with no separator, so "A" and "B" show as "AB".
			view.txv_name.append("");
		}else {
			view.txv_name.append(customer.lastName);
		}
		
		// Both labels are reset when there is no group, because a recycled row may still show the
		// previous customer's group.
		if(customer.customerGroup==null || "".equals(customer.customerGroup)){
			view.txv_group_tag.setText("");
			view.txv_group.setText("");
		}else {
			view.txv_group_tag.setText("所属群 :");
			view.txv_group.setText(customerOfGroup.get(customer.customerGroup));
		}
		
		//设置勾选状态
		if(customer.isSelected){
			view.ckb_selected.setChecked(true);
		}else {
			view.ckb_selected.setChecked(false);
		}

	return rowView;
	}

	protected static class MessageView {
		protected TextView txv_name;
		protected TextView txv_group_tag;
		protected TextView txv_group;
		protected CheckBox ckb_selected;
	}
	
}
