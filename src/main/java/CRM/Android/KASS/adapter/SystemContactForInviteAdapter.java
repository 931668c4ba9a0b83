/*
 * Lists phone contacts for inviting, where each contact is a HashMap keyed by "name", "phone",
 * "selected" (a Boolean) and "status". getView fills a row from those keys, and getSame filters
 * the shown list by name. setIsSelected and getSelectContacts read and flip the "selected" entry
 * inside the maps themselves.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getItem and getCount read items, not the list given to super, so replacing items changes what is
 * drawn.
 */
public class SystemContactForInviteAdapter extends
		ArrayAdapter {
	protected Activity activity;
	protected ArrayList<HashMap<String, Object>> items;
	private int layoutId;

	public SystemContactForInviteAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> systemcontactItems) {
		super(activity, R.layout.systemcontactforinvite_lable, systemcontactItems);
		this.activity = activity;
		items = systemcontactItems;
		layoutId = R.layout.systemcontactforinvite_lable;
		inflater = (LayoutInflater) LayoutInflater.from(activity);
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return items != null && !items.isEmpty() ? items.get(position) : null;

	}

	@Override
	public int getCount() {
		return items != null && !items.isEmpty() ? items.size() : 0;

	}

	public ArrayList<HashMap<String, Object>> getItems() {
		return items;
	}

	LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ContactView view = null;
		if (rowView == null) {
			rowView = inflater.inflate(layoutId, null);
			view = new ContactView();
			view.name = (TextView) rowView.findViewById(R.id.txv_name);
			view.telephone = (TextView) rowView.findViewById(R.id.txv_phone);
			view.selected = (CheckBox) rowView.findViewById(R.id.ckbox_import);
			view.status = (TextView) rowView.findViewById(R.id.txv_status);
			rowView.setTag(view);
		} else {
			view = (ContactView) rowView.getTag();
		}
		// The checkbox is always hidden, yet its checked state is still kept in step with the
		// "selected" value.
		view.selected.setVisibility(View.GONE);
		HashMap<String, Object> map = getItem(position);
		view.name.setText(map.get("name").toString());
		view.telephone.setText(map.get("phone").toString());
		if ((Boolean)(map.get("selected"))) {
			view.selected.setChecked(true);
		} else {
			view.selected.setChecked(false);
		}
		
		// The "status" value is parsed as an int: 1 and 3 both show the invit string, and 2 shows
		// the add string. Any other number sets no text, which leaves whatever a reused row
		// already showed.
		int s = Integer.parseInt(map.get("status").toString());
		switch (s) {
		case 1:
			view.status.setText(R.string.invit);
			break;
		case 2:
			view.status.setText(R.string.add);
			break;
		case 3:
			view.status.setText(R.string.invit);
			break;
		default:
			break;
		}

		return rowView;
	}

	
	public void setIsSelected(int position) {
		HashMap<String, Object> map = getItem(position);
		// Flips the Boolean stored in the map; the row changes only once the list redraws.
		map.put("selected", !(Boolean)(map.get("selected")));

	}
	
	
	protected static class ContactView {
		protected TextView name, status;
		protected TextView telephone;
		protected CheckBox selected;
	}

	public void setmObjects(ArrayList<HashMap<String, Object>> _items) {
		items = _items;
	}
	
	public void getSame(ArrayList<HashMap<String, Object>> father, String st,
			ListView lv_customers) {
		ListView newsddd = lv_customers;
		List<HashMap<String, Object>> son = new ArrayList<HashMap<String, Object>>();
		// An empty or null query hides the list and leaves the adapter with no rows, because son
		// stays empty.
		if (st == null || "".equals(st) || st == null) {
			newsddd.setVisibility(View.GONE);
		} else {
			st = st.toLowerCase();
			for (HashMap<String, Object> vo : father) {

				try {

					// Only the "name" entry is matched, case-insensitively. A map without a name
					// throws; the exception is printed and that map is skipped.
					if ((vo.get("name").toString().toLowerCase()).contains(st)) {
						son.add(vo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		items = (ArrayList<HashMap<String, Object>>) son;
		if (items == null || items.isEmpty()) {
			newsddd.setVisibility(View.GONE);
		} else {
			newsddd.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();

	}
	
	public ArrayList<HashMap<String, Object>> getSelectContacts() {
		ArrayList<HashMap<String, Object>> customerItems = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> map : this.getItems()) {

			// Returns the same map objects whose "selected" entry is true, in list order.
			if ((Boolean)(map.get("selected"))) {

				
				customerItems.add(map);

			}
		}

		return customerItems;

	}

}
