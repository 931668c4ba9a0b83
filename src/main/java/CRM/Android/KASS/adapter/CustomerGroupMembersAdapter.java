/*
 * Shows a group's members followed by two control entries, an add control and a remove control, as
 * the last two items of customerList. Member rows show the name and load the avatar. Tapping the
 * add control (the next-to-last item) leaves delete mode and opens the customer browser with the
 * current members, using request 11. Tapping the remove control (the last item) toggles delete
 * mode. In delete mode, tapping a member's avatar or its delete button removes that member on the
 * server and then from the list. getCustomers, addCustomer and the position checks all assume the
 * two control entries sit at the end.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.CustomersBrowseActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerGroupNet;
import CRM.Android.KASS.net.UserInfoNet;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

public class CustomerGroupMembersAdapter extends ArrayAdapter {

	private final String TAG = "CustomerGroupMembersAdapter";
	/**
	 * Compared with a control entry's id to choose the add icon; any other id on a control row
	 * gets the delete icon.
	 */
	private final String Add = "add";
	private final String Remvoe = "remove";
	private LayoutInflater inflater;
	private Activity activity;
	private int layoutId;
	protected final ArrayList<Customer> customerList;
	private CustomerGroup customergroup = null;
	private String token;
	/**
	 * Overwritten on every getView, so it holds the holder of whichever row was bound last.
	 */
	public grouperView view = null;
	/**
	 * Delete mode: shows the per-row delete buttons and makes a tap on a member's avatar remove
	 * that member.
	 */
	private boolean todelete = false;

	public static class grouperView {
		public Button btn_delete;
		public TextView name;
		public ImageView image;
	}

	public CustomerGroupMembersAdapter(Activity context, CustomerGroup _customergroup,
			ArrayList<Customer> _customerList, String token) {
		super(context, R.layout.customer_group_member_lable, _customerList);
		activity = context;
		layoutId = R.layout.customer_group_member_lable;
		customerList = _customerList;
		this.customergroup = _customergroup;
		this.token = token;
		inflater = context.getLayoutInflater();

	}

	public Customer getCustomer(int position) {
		return (Customer) customerList.get(position);
	}

	// The last two entries of customerList are the add/remove buttons, not members
	public ArrayList<Customer> getCustomers() {
		ArrayList<Customer> customers = new ArrayList<Customer>();
		// For example, with 5 entries indexes 0 to 2 are returned. With fewer than 3 entries the
		// result is empty.
		for (int i = 0; i < customerList.size() - 2; i++) {
			customers.add(customerList.get(i));
		}
		return customers;
	}

	public void addCustomer(Customer customer) {
		// Inserts just before the two controls. For example, at size 4 the member goes to index 2.
		// With fewer than 2 entries the index is negative and add throws
		// IndexOutOfBoundsException. This only changes the list; the caller must call
		// notifyDataSetChanged.
		customerList.add((customerList.size() - 2), customer);
	}

	@Override
	public int getCount() {
		return customerList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(layoutId, null);
			view = new grouperView();
			view.name = (TextView) rowView.findViewById(R.id.txv_name);
			view.image = (ImageView) rowView.findViewById(R.id.image_grouper);
			view.btn_delete = (Button) rowView.findViewById(R.id.btn_customer_group_delete);
			rowView.setTag(view);
		} else {
			view = (grouperView) rowView.getTag();
		}
		Customer customer = (Customer) getCustomer(position);
		// Set on every bind so recycled member rows follow the current mode. Control rows hide the
		// button again below.
		if (todelete)
			view.btn_delete.setVisibility(View.VISIBLE);
		else
			view.btn_delete.setVisibility(View.GONE);
		if (position < customerList.size() - 2) {
			Log.i(TAG, "position : " + position + ",customerList.size() : " + customerList.size());
			// First and last names are joined with no space, and a null part is skipped. For
			// example, "Li" and "Wei" give "LiWei".
			if (customer.firstName != null)
				view.name.setText(customer.firstName);
			else
				view.name.setText("");
			if (customer.lastName != null)
				view.name.setText(view.name.getText() + customer.lastName);
			UserInfoNet userInfoNet = new UserInfoNet(activity, ((MyApp) activity.getApplication()).getAuthToken());
			// A non-empty URL is loaded into the avatar, with a fallback to user_img if the load
			// fails. A null or empty URL shows user_img directly.
			if (customer.image_url != null && !"".equals(customer.image_url)) {
				final ImageView avatarView = view.image;
				userInfoNet.getAvatar(view.image, customer.image_url, new RESTListener() {

					@Override
					public void onSuccess(Object response) {
					}

					@Override
					public void onError(Object response) {
						avatarView.setImageResource(R.drawable.user_img);
					}
				});
			} else {
				view.image.setImageResource(R.drawable.user_img);
			}
		} else {
			// Control rows clear the image background and the name so that a recycled member row
			// leaves nothing behind.
			view.image.setBackgroundDrawable(null);
			view.name.setText("");
			view.btn_delete.setVisibility(View.GONE);
			if (customer.id.equals(Add)) {
				view.image.setImageResource(R.drawable.customergroupadd);
			} else {
				view.image.setImageResource(R.drawable.customergroupdel);
			}
		}
		view.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A group without an id cannot take members yet, so every tap, on controls
				// included, only shows a toast. Otherwise the position selects the action:
				// next-to-last adds members, last toggles delete mode, and any other position
				// removes the member if delete mode is on.
				if (customergroup.id == null) {
					((MyApp) activity.getApplication()).showToastMessage(activity.getString(
							R.string.customer_group_create_message).toString());
				} else if (position == customerList.size() - 2) {
					todelete = false;
					Intent _intent = new Intent(activity, CustomersBrowseActivity.class);
					_intent.putExtra("customerList", getCustomers());
					// The current members are passed without the two control entries, so the
					// browser sees only real members.
					activity.startActivityForResult(_intent, 11);
				} else if (position == customerList.size() - 1) {
					if (todelete)
						todelete = false;
					else
						todelete = true;
					CustomerGroupMembersAdapter.this.notifyDataSetChanged();
				} else {
					// In delete mode, tapping an avatar removes that member, like the delete
					// button. The local row goes only after the server confirms; it is removed by
					// object, so rows removed in the meantime do not shift it.
					if (todelete) {
						final Customer target = getCustomer(position);
						List<String> customer_ids = new ArrayList<String>();
						customer_ids.add(target.getId());
						CustomerGroup group = new CustomerGroup();
						group.id = customergroup.id;
						group.setCustomer_ids(customer_ids);
						CustomerGroupNet customerGroupNet = new CustomerGroupNet(activity,
								((MyApp) activity.getApplication()).getAuthToken());
						customerGroupNet.deleteCustomers(group.id, group, new RESTListener() {

							@Override
							public void onSuccess(Object response) {
								try {
									customerList.remove(target);
									CustomerGroupMembersAdapter.this.notifyDataSetChanged();
								} catch (IndexOutOfBoundsException e) {
								}
							}

							@Override
							public void onError(Object response) {
								((MyApp) activity.getApplication()).showToastMessage(response.toString());
							}
						});

					}
				}
			}
		});
		// The button is visible only on member rows in delete mode. It sends the same one-member
		// removal request as an avatar tap and removes the member from the list only after the
		// server confirms.
		view.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Customer target = getCustomer(position);
				List<String> customer_ids = new ArrayList<String>();
				customer_ids.add(target.getId());
				CustomerGroup group = new CustomerGroup();
				group.id = customergroup.id;
				group.setCustomer_ids(customer_ids);
				CustomerGroupNet customerGroupNet = new CustomerGroupNet(activity, ((MyApp) activity.getApplication())
						.getAuthToken());
				customerGroupNet.deleteCustomers(group.id, group, new RESTListener() {

					@Override
					public void onSuccess(Object response) {
						customerList.remove(target);
						CustomerGroupMembersAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onError(Object response) {
						((MyApp) activity.getApplication()).showToastMessage(response.toString());
					}
				});
			}
		});
		return rowView;
	}
}
