/*
 * Shows every customer who is not yet a member of the group so that the user can check several of
 * them. onCreate collects the ids of the members passed in, then starts two requests in a fixed
 * order: the group names first, then the customer list, which is requested from both outcomes of
 * the first. As a result, customerOfGroup is complete, or left empty on failure, before the
 * adapter is built. Row taps toggle a selection that the adapter holds, and the confirm button
 * returns that selection.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CustomersBrowserAdapter;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerGroupNet;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.LoadingView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lets the user check several customers not yet in the group and returns them under
 * "customerList" (the group screen's request 11).
 */
public class CustomersBrowseActivity extends BaseActivity{
	private ListView lv_customers;
	private CustomersBrowserAdapter adapter;
	private LoadingView loadingView;
	/**
	 * Maps a group id to its group name for the adapter's rows. It is filled only by
	 * buildGroupNames and stays empty if that query fails.
	 */
	private Map<String,String> customerOfGroup = new HashMap<String, String>();
	/**
	 * Holds the ids of the current members, which buildCustomerList uses to filter them out.
	 * Duplicate ids collapse in the set.
	 */
	private Set<String> memberIds = new HashSet<String>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customersbrowse);
		ArrayList<Customer> members = (ArrayList<Customer>) getIntent().getSerializableExtra("customerList");
		// With no extra, nothing is filtered out and all customers are listed.
		if (members != null) {
			for (Customer customer : members) {
				memberIds.add(customer.id);
			}
		}
		initBar();
		findViews();
		addListeners();
		// Starts the load chain; the customer request only goes out from this call's callbacks.
		buildGroupNames();
	}

	private void initBar(){
		hideAllItem();
		actionBar.setTitle(R.string.customerlist);
		setHomeSelected(new MethodBuilder(){
			@Override
			public void startMethod() {
				finish();
			}
		});
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);
		// Nothing checked is the same as cancel.
		setMoreSelected(new MethodBuilder(){
			@Override
			public void startMethod() {
				// The adapter stays null until the customer list arrives, so confirming earlier
				// also finishes without a result.
				if (adapter != null && !adapter.getSelectedCustomers().isEmpty()) {
					Intent intent = new Intent();
					intent.putExtra("customerList", adapter.getSelectedCustomers());
					setResult(Activity.RESULT_OK, intent);
				}
				finish();
			}
		});
	}

	private void findViews() {
		lv_customers = (ListView)findViewById(R.id.lv_customers);
		loadingView =(LoadingView) findViewById(R.id.loading);
	}

	private void addListeners() {
		lv_customers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Customer customer = adapter.getCustomer(position);
				// The customer's flag and the adapter's selection are changed together so that
				// they stay in step; notifyDataSetChanged redraws the check marks.
				customer.isSelected = !customer.isSelected;
				if (customer.isSelected) {
					adapter.addSelectedCustomer(customer);
				} else {
					adapter.removeSelectedCustomer(customer);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Group names for the rows' customerGroup ids; the list is loaded after them either way.
	 */
	private void buildGroupNames() {
		new CustomerGroupNet(this, getAuthToken()).queryAllGroups(new RESTListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response) {
				for (CustomerGroup group : (ArrayList<CustomerGroup>) response) {
					customerOfGroup.put(group.id, group.name);
				}
				// Runs after customerOfGroup is filled, so the adapter gets the names.
				buildCustomerList();
			}
			@Override
			public void onError(Object response) {
				buildCustomerList();
			}
		});
	}

	private void buildCustomerList() {
		new CustomerNet(this, getAuthToken()).queryAll(new RESTListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response) {
				loadingView.setVisibility(View.GONE);
				ArrayList<Customer> customerlist = new ArrayList<Customer>();
				for (Customer customer : (ArrayList<Customer>) response) {
					// The filter matches by id: members {a, b} and a response [a, c, d] leave [c,
					// d].
					if (!memberIds.contains(customer.id)) {
						customerlist.add(customer);
					}
				}
				adapter = new CustomersBrowserAdapter(CustomersBrowseActivity.this, customerlist, customerOfGroup);
				lv_customers.setAdapter(adapter);
				// This must come after setAdapter, because it measures the adapter's rows to size
				// the list inside its scroll view.
				Util.SolveListViewAndScrollView(lv_customers);
			}
			@Override
			public void onError(Object response) {
				// The spinner is also hidden on failure; the list stays empty and the adapter
				// stays null.
				loadingView.setVisibility(View.GONE);
				showToast(response.toString());
			}
		});
	}
}
