/*
 * Backs a checkable list of Customer contacts. getView draws each row's last name, mobile number
 * and checkbox from the customer's isSelected flag, and getSame swaps the shown list for a
 * case-insensitive search result. Selection state lives on the Customer objects themselves, so
 * setIsSelected, setSelected and setdisSelected change the data, and the next redraw shows the
 * change.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.SystemContactsActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.util.Util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * getItem and getCount are overridden to read items rather than the list handed to super, so
 * reassigning items in getSame or setmObjects changes what the list shows.
 */
public class SystemContactAdapter extends ArrayAdapter {
	protected Activity activity;
	protected ArrayList<Customer> items;
	private int layoutId;

	public SystemContactAdapter(Activity activity,
			ArrayList<Customer> systemcontactItems) {
		super(activity, R.layout.systemcontacts_lable, systemcontactItems);
		this.activity = activity;
		items = systemcontactItems;
		layoutId = R.layout.systemcontacts_lable;
		inflater = (LayoutInflater) LayoutInflater.from(activity);
	}

	@Override
	public Customer getItem(int position) {
		return items != null && !items.isEmpty() ? items.get(position) : null;

	}

	@Override
	public int getCount() {
		return items != null && !items.isEmpty() ? items.size() : 0;

	}

	public ArrayList<Customer> getCustomers() {
		return items;
	}

	LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ContactView view = null;
		if (rowView == null) {
			// Rows are inflated without a parent, and the ContactView holder stored as the tag
			// lets a recycled row skip the findViewById lookups.
			rowView = inflater.inflate(layoutId, null);
			view = new ContactView();
			view.name = (TextView) rowView.findViewById(R.id.txv_name);
			view.telephone = (TextView) rowView.findViewById(R.id.txv_phone);
			view.selected = (CheckBox) rowView.findViewById(R.id.ckbox_import);
			rowView.setTag(view);
		} else {
			view = (ContactView) rowView.getTag();
		}
		Customer customer = getItem(position);
		view.name.setText(customer.lastName);
		view.telephone.setText(customer.mobile);
		if (customer.isSelected) {
			view.selected.setChecked(true);
		} else {
			view.selected.setChecked(false);
		}

		return rowView;
	}

	public void getSame(ArrayList<Customer> father, String st,
			ListView lv_customers) {
		ListView newsddd = lv_customers;
		List<Customer> son = new ArrayList<Customer>();
		// An empty or null query hides the list and, since son stays empty, leaves the adapter
		// showing no rows.
		if (st == null || "".equals(st) || st == null) {
			newsddd.setVisibility(View.GONE);
		} else {
			st = st.toLowerCase();
			for (Customer vo : father) {

				// A customer whose pinyin or last name is null throws here; the exception is
				// printed and that customer is left out. The pinyin name is tested first, and a
				// match on either field adds the customer once.
				try {

					if ((vo.name_pingying).toLowerCase().contains(st)) {
						son.add(vo);
					}
					else if ((vo.lastName.toLowerCase().contains(st))) {
						son.add(vo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		items = (ArrayList<Customer>) son;
		if (items == null || items.isEmpty()) {
			newsddd.setVisibility(View.GONE);
		} else {
			newsddd.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();

	}

	public void setIsSelected(int position) {
		Customer customer = getItem(position);
		customer.isSelected = !customer.isSelected;
		// The activity must be a SystemContactsActivity: its select-all checkbox is set to match
		// whether every customer is now selected.
		if (isallSelected()) {
			((SystemContactsActivity) activity).checkBox.setChecked(true);
		} else {
			((SystemContactsActivity) activity).checkBox.setChecked(false);
		}

	}

	public boolean isallSelected() {
		boolean allSelected;
		// Returns true for an empty list, since the loop then finds no unselected customer.
		for (int i = 0; i < getCustomers().size(); i++) {
			Customer customer = getItem(i);
			if (!customer.isSelected) {
				allSelected = false;
				return allSelected;
			}
		}
		allSelected = true;
		return allSelected;
	}

	public void setSelected(int position) {
		Customer customer = getItem(position);
		customer.isSelected = true;
	}

	public void setdisSelected(int position) {
		Customer customer = getItem(position);
		customer.isSelected = false;
	}

	public ArrayList<Customer> getSelectContacts() {
		ArrayList<Customer> customerItems = new ArrayList<Customer>();
		for (Customer customer : this.getCustomers()) {

			if (customer.isSelected) {

				// The selected Customer objects themselves are changed: firstName is blanked and
				// last_send is stamped with the current system time, and those same objects are
				// returned.
				customer.firstName = "";
				customer.last_send = Util.DateTimeToString(Util
						.getSystemDateTime());

				customerItems.add(customer);

			}
		}

		return customerItems;

	}

	protected static class ContactView {
		protected TextView name;
		protected TextView telephone;
		protected CheckBox selected;
	}

	/**
	 * Only the reference is replaced, so the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setmObjects(ArrayList<Customer> customers) {
		items = customers;
	}

}
