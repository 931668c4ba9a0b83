/*
 * Lists customer groups and turns row gestures into actions on the customers fragment and on the
 * server. Tapping a row records the group in the static field, fetches its member ids unless it is
 * the "all" entry, and hands an Intent with the group id, name and ids to the fragment's brunsh. A
 * long press asks for confirmation and then deletes the group on the server, dropping it from the
 * list only on success. The info area of row 0 starts group creation (request 10); on the other
 * rows it opens the group editor (request 9). pulltorefeash replays the tap path for the static
 * group, so a row must have been tapped first.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.CustomerGroupActivity;
import CRM.Android.KASS.NEW.LayoutForInputActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerGroupNet;
import CRM.Android.KASS.slidemenu.CustomersManagerFragmentNEW;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerGroupAdapter extends ArrayAdapter {
	public ArrayList<CustomerGroup> layoutlist;
	private int layoutId;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Set by every row click and shared by the adapters that each opening of the panel makes, so
	 * it holds the group last selected. pulltorefeash works on that group.
	 */
	static CustomerGroup group;
	private ArrayList<CustomerGroup> groupCustomers;
	private String GroupId;
	private Map<String, String> map = new HashMap<String, String>();
	private CustomersManagerFragmentNEW customersManagerFragment;

	static protected class MessageView {
		protected LinearLayout llt_group;
		protected ImageView txv_image;
		protected TextView txv_groupname, imageView1;
		protected FrameLayout flt_gorupinfo;
	}

	public CustomerGroupAdapter(Activity _activity, ArrayList<CustomerGroup> _layoutlist,
			CustomersManagerFragmentNEW customersManagerFragment) {
		super(_activity, R.layout.customergroup_lable, _layoutlist);
		activity = _activity;
		layoutlist = _layoutlist;
		this.customersManagerFragment = customersManagerFragment;
		layoutId = R.layout.customergroup_lable;
		inflater = LayoutInflater.from(_activity);
	}

	public CustomerGroup getCustomerGroup(int position) {
		return (CustomerGroup) layoutlist.get(position);
	}

	@Override
	public int getCount() {

		return layoutlist.size();
	}

	@Override
	public CustomerGroup getItem(int position) {
		return (CustomerGroup) layoutlist.get(position);
	}

	public ArrayList<CustomerGroup> getAllLayoutlist() {
		return layoutlist;
	}

	/**
	 * Only this field is replaced; the superclass keeps the constructor's list. getCount, getItem
	 * and getView all read layoutlist, so they follow the new list. No notifyDataSetChanged
	 * happens here, so the caller has to trigger the redraw.
	 */
	public void setLayoutlist(ArrayList<CustomerGroup> list) {
		layoutlist = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		MessageView view;
		if (rowView == null) {
			rowView = inflater.inflate(layoutId, null);
			view = new MessageView();
			view.llt_group = (LinearLayout) rowView.findViewById(R.id.llt_group);
			view.txv_groupname = (TextView) rowView.findViewById(R.id.txv_groupname);
			view.flt_gorupinfo = (FrameLayout) rowView.findViewById(R.id.txv_groupinfo);

			// The add icon and the two extra views are looked up only when the holder is created
			// for position 0. For any other position, txv_image and imageView1 stay null in the
			// holder.
			if (position == 0) {
				view.txv_image = (ImageView) rowView.findViewById(R.id.txv_image);
				view.imageView1 = (TextView) rowView.findViewById(R.id.imageView1);
				view.txv_image.setBackgroundResource(R.drawable.add);
			}
			rowView.setTag(view);
		} else {
			view = (MessageView) rowView.getTag();
		}
		CustomerGroup bound = getCustomerGroup(position);

		// A null name is set to empty text so that a recycled row does not keep the previous
		// group's name.
		if (bound.name == null) {

			view.txv_groupname.setText("");
		} else {
			view.txv_groupname.setText(bound.name);
		}
		// Listeners are set again on every bind and capture this position, so a recycled row acts
		// on the group it now shows.
		view.llt_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				group = getCustomerGroup(position);
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				bundle.putString("customerGroupID", group.id);
				map.keySet().iterator();
				boolean hasCustomer_ids = false;
				// hasCustomer_ids is false here, so the branch depends only on the id. Any group
				// whose id differs from the localized "all" string first loads its members from
				// the server. The "all" entry goes straight to brunsh with just its id and name.
				if (!hasCustomer_ids && !activity.getString(R.string.all).equals(group.id)) {
					CustomerGroupNet customerGroupNet = new CustomerGroupNet(activity,
							((MyApp) activity.getApplication()).getAuthToken());
					customerGroupNet.queryAllCuostmersInGroup(group.id, new RESTListener() {

						@Override
						public void onSuccess(Object response) {
							ArrayList<Customer> customers = (ArrayList<Customer>) response;
							List<String> customer_ids = new ArrayList<String>();
							for (Customer customer : customers) {
								customer_ids.add(customer.id);
							}
							// List.toString gives the bracketed, comma-separated form. For
							// example, ids a and b become "[a, b]".
							bundle.putString("customer_ids", customer_ids.toString());
							// The name is cut to three characters plus "...". For example,
							// "Friends" becomes "Fri...", and names of three characters or fewer
							// are left alone. This changes the CustomerGroup object held in
							// layoutlist, not a copy.
							if (group.name != null && group.name.length() > 3) {
								group.name = (group.name.substring(0, 3) + "...");
							}
							bundle.putString("name", group.name);
							intent.putExtras(bundle);
							customersManagerFragment.getTxt_search().setText(null);
							customersManagerFragment.brunsh(intent);
						}

						@Override
						public void onError(Object response) {
						}
					});
				} else {
					customersManagerFragment.getTxt_search().setText(null);
					bundle.putString("name", group.name);
					bundle.putString("customerGroupID", group.id);
					intent.putExtras(bundle);
					customersManagerFragment.brunsh(intent);
				}
			}
		});
		view.llt_group.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(activity, R.style.dialog_window);
				alertMsgDialog.show();
				alertMsgDialog.setTitle(activity.getString(R.string.notice));
				alertMsgDialog.setMessage(activity.getString(R.string.delete_all_by_customer));
				alertMsgDialog.setleftbuttontext(activity.getString(R.string.m_delete));
				alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Resolved when the delete button is pressed, from the position captured
						// at bind time.
						final CustomerGroup deleted = getCustomerGroup(position);
						CustomerGroupNet customerGroupNet = new CustomerGroupNet(activity,
								((MyApp) activity.getApplication()).getAuthToken());
						customerGroupNet.delete(deleted.getId(), new RESTListener() {

							@Override
							public void onSuccess(Object response) {
								// The group picked when the dialog was confirmed is removed, only
								// after the server confirms; on error the list stays unchanged.
								layoutlist.remove(deleted);
								notifyDataSetChanged();
							}

							@Override
							public void onError(Object response) {
							}
						});
						alertMsgDialog.dismiss();
					}
				});
				alertMsgDialog.setrightbuttontext(activity.getString(R.string.m_cancel));
				alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertMsgDialog.dismiss();

					}
				});
				// Returning false leaves the long press unconsumed, so the row's ordinary click
				// can still run when the finger lifts.
				return false;
			}
		});
		// Row 0 is the "add group" entry. Its info area opens the input screen titled with the
		// customer_group text up to the full-width colon. For example, a resource "Group：" gives
		// the title "Group".
		if (position == 0) {

			view.flt_gorupinfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, LayoutForInputActivity.class);
					intent.putExtra("title", activity.getResources().getString(R.string.customer_group).split("：")[0]);
					intent.putExtra("useredit", "");
					activity.startActivityForResult(intent, 10);
				}
			});
		} else {
			view.flt_gorupinfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					group = getCustomerGroup(position);
					// The "all" entry has no editor, so tapping its info area only records it as
					// the selected group.
					if (!group.getId().equals(activity.getString(R.string.all))) {
						Intent intent = new Intent(activity, CustomerGroupActivity.class);
						intent.putExtra("CustomerGroupID", group.getId());
						intent.putExtra("name", group.name);
						intent.putExtra("type", 2);
						activity.startActivityForResult(intent, 9);
					}
				}
			});
		}
		return rowView;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public void customersgroup() {
	}

	/**
	 * Uses the static group, so calling this before any row tap leaves group null and the first
	 * dereference throws. It differs from the tap path in two ways. It does not shorten the name,
	 * and in the "all" branch it does not clear the search text.
	 */
	public void pulltorefeash() {
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		bundle.putString("customerGroupID", group.id);
		map.keySet().iterator();
		boolean hasCustomer_ids = false;
		if (!hasCustomer_ids && !activity.getString(R.string.all).equals(group.id)) {
			CustomerGroupNet customerGroupNet = new CustomerGroupNet(activity, ((MyApp) activity.getApplication())
					.getAuthToken());
			customerGroupNet.queryAllCuostmersInGroup(group.id, new RESTListener() {

				@Override
				public void onSuccess(Object response) {
					ArrayList<Customer> customers = (ArrayList<Customer>) response;
					List<String> customer_ids = new ArrayList<String>();
					for (Customer customer : customers) {
						customer_ids.add(customer.id);
					}
					bundle.putString("customer_ids", customer_ids.toString());
					bundle.putString("name", group.name);
					intent.putExtras(bundle);
					customersManagerFragment.getTxt_search().setText(null);
					customersManagerFragment.brunsh(intent);
				}

				@Override
				public void onError(Object response) {
				}
			});
		} else {
			bundle.putString("name", group.name);
			bundle.putString("customerGroupID", group.id);
			intent.putExtras(bundle);
			customersManagerFragment.brunsh(intent);
		}
	}

}
