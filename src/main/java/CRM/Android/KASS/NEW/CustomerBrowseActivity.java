/*
 * Shows every customer in a list and returns the tapped one to the caller. onCreate sets up the
 * bar and views, then starts buildCustomerList with the application's auth token. The success
 * callback binds the customers to CustomerBrowserAdapter. The item-click listener reads the
 * customer back from that adapter by position and finishes with result code 1.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CustomerBrowserAdapter;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class CustomerBrowseActivity extends BaseActivity{
	@SuppressWarnings("unused")
	private static final String Actvitity_TAG = "CustomersBrowseActivity";
	private ListView lv_customers;
	private CustomerBrowserAdapter adapter;
	private DialogInterface.OnClickListener onselect;
	LoadingView loadingView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customersbrowse);
		initBar();
		findViews();
		addListeners();
		
		// The auth token is passed as strWhere, which buildCustomerList hands to CustomerNet's
		// constructor.
		buildCustomerList(((MyApp)getApplication()).getAuthToken());
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initHeader(){
		MobileHeader header = (MobileHeader) findViewById(R.id.groupheader);
		header.setTitleText(R.string.customerlist);
		header.setLeftButtonText(R.string.m_cancel);
		header.setLeftButtonOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				CustomerBrowseActivity.this.finish();
			}
		});
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}
	private  void initBar(){
		hideAllItem();
		actionBar.setTitle(R.string.customerlist);
		setHomeSelected(
			new MethodBuilder(){
							@Override
							public void startMethod() {
								CustomerBrowseActivity.this.finish();
							}
					}
					);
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
				 // The adapter is assigned only in the success callback, and rows exist only after
				 // that. So a click always finds an adapter to read from.
				 Customer customer = adapter.getCustomer(position);
				 Intent intent = new Intent();
				 Bundle bundle = new Bundle();
				 bundle.putString("customerID", customer.customerId);
				 bundle.putString("firstname", customer.firstName);
				 bundle.putString("lastname", customer.lastName);
				 intent.putExtras(bundle);
				 // The caller receives "customerID", "firstname" and "lastname" in the extras,
				 // with result code 1.
				 setResult(1, intent);
				 finish();
			}
		});
	}
	public void buildCustomerList(String strWhere) {
		CustomerNet customerNet = new CustomerNet(CustomerBrowseActivity.this,strWhere);
		customerNet.queryAll(new RESTListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response) {
				// Both callbacks hide the loading view, so it disappears whether the query
				// succeeds or fails.
				loadingView.setVisibility(View.GONE);
				ArrayList<Customer> customerlist = new ArrayList<Customer>();
				// The response replaces the list created just above. A response that is not an
				// ArrayList of Customer fails at this cast.
				customerlist = (ArrayList<Customer>)response;
				adapter = new CustomerBrowserAdapter(CustomerBrowseActivity.this, customerlist);
				lv_customers.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Util.SolveListViewAndScrollView(lv_customers);			
			}
			@Override
			public void onError(Object response) {
				loadingView.setVisibility(View.GONE);
				((MyApp)getApplication()).showToastMessage(response.toString());
				
			}
		});
	}
}
