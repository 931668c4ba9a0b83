/*
 * Shows a list of customers as one-line rows of indented names, with a background chosen by where
 * the row sits in the list. Rows are recycled: the first inflation stores a holder with the text
 * view in the row's tag, and later binds reuse it. The name and background are set on every bind,
 * so a recycled row never keeps the previous customer's look.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * @Description: 客户浏览界面的ArrayAdapter
 */

public class CustomerBrowserAdapter extends ArrayAdapter {
	/**
	 * The same list object given to the ArrayAdapter superclass, so getCustomer reads from the
	 * list whose size the adapter reports.
	 */
	protected final ArrayList<Customer> layoutlist;
	private int layoutId;
	private LayoutInflater inflater;

	static protected class MessageView {
		protected TextView txv_content;
	}

	public CustomerBrowserAdapter(Activity _activity, ArrayList<Customer> _layoutlist) {
		super(_activity, R.layout.task_layout_lable, _layoutlist);
		layoutlist = _layoutlist;
		layoutId = R.layout.task_layout_lable;
		inflater = LayoutInflater.from(_activity);

	}

	public Customer getCustomer(int position) {
		return (Customer) layoutlist.get(position);
	}

	public ArrayList<Customer> getAllLayoutlist() {
		return layoutlist;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		MessageView view;
		if (rowView == null) {
			rowView = inflater.inflate(layoutId, null);
			view = new MessageView();

			view.txv_content = (TextView) rowView.findViewById(R.id.txv_content);
			rowView.setTag(view);
		} else {
			view = (MessageView) rowView.getTag();
		}
		// Only the final row uses selector1, and a list of one row counts as its final row. For
		// example, with 3 customers rows 0 and 1 get shape_no_corner_selector and row 2 gets
		// shape_no_corner_selector1; with 1 customer row 0 gets selector1.
		if (position == 0) {
			if (layoutlist.size() == 1) {
				view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector1);
			} else {
				view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector);
			}
		} else if (position < layoutlist.size() - 1) {
			view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector);
		} else {
			view.txv_content.setBackgroundResource(R.drawable.shape_no_corner_selector1);
		}
		Customer customer = (Customer) getCustomer(position);
		// With no first name, the last name is shown alone, or a blank indent if both are null.
		// fullName() is used only when firstName is present.
		if (customer.firstName == null) {
			if (customer.lastName != null) {
				view.txv_content.setText("     " + customer.lastName);
			} else
				view.txv_content.setText("     ");
		} else
			view.txv_content.setText("     " + customer.fullName());
		return rowView;
	}
}
