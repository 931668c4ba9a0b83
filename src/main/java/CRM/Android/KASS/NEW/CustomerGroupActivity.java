/*
 * Shows one customer group as its name plus a grid of member customers fetched from the server
 * through CustomerGroupNet. onCreate reads the group id and name from the launching intent, then
 * sets up the action bar, views and listeners before fillViews starts the member query, so
 * loadingView and gdv_group exist when its callback runs. Renaming goes through a separate input
 * screen (request 10) and is saved with update, while members returned under request 11 are saved
 * with addCustomers. Leaving through the home action finishes with result code 9 and the member
 * ids as a string.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CustomerGroupMembersAdapter;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerGroupNet;
import CRM.Android.KASS.views.GirdViewInScoll;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomerGroupActivity extends BaseActivity {
	private GirdViewInScoll gdv_group;
	private LoadingView loadingView;
	private ScrollView scrollview;
	private LinearLayout llt_name;
	private TextView txv_name;

	private final int apply=1;
	private CustomerGroupMembersAdapter adapter;
	private CustomerGroup customergroup=new CustomerGroup();
	/**
	 * Holds the server's member list, and after buildList runs, the same list also ends with the
	 * "add" and "remove" placeholder entries.
	 */
	private ArrayList<Customer>groupCustomers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customergroup);
		// The name extra is read only when the id extra is present; otherwise both fields keep
		// whatever new CustomerGroup() gives them.
		if(getIntent().hasExtra("CustomerGroupID")){
			customergroup.id=getIntent().getStringExtra("CustomerGroupID");
			customergroup.name=getIntent().getStringExtra("name");
		}
		initBar();
		findViews();
		addListeners();
		fillViews();
	}

	private void fillViews(){
		// A missing name shows as an empty label rather than the text "null".
		if(customergroup.name!=null){
			txv_name.setText(customergroup.name);
		}else{
			txv_name.setText("");
		}
		buildGroup();
	}

	@Override
	public void onResume() {
		super.onResume();
	}	
	
	private void  initHeader() {
		MobileHeader header = (MobileHeader) findViewById(R.id.groupheader);
		header.setTitleText(R.string.customer_group);
		header.setLeftButtonText(R.string.back);
		header.setDisplayAsUpEnabled(true);
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the home action in initBar, this comparison does not replace a null name
				// with "", and the else branch forwards every id in groupCustomers without
				// skipping the placeholders.
				if(!customergroup.name.equals(txv_name.getText().toString().trim())){
					CustomerGroupNet customergroupNet=new CustomerGroupNet(CustomerGroupActivity.this,getAuthToken());
					customergroupNet.queryAllCuostmersInGroup(customergroup.id, new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							loadingView.setVisibility(View.GONE);
							groupCustomers=(ArrayList<Customer>) response;
							Intent intent=new Intent();
							intent.putExtra("CustomerGroupID", customergroup.id);
							List<String> customer_ids = new ArrayList<String>();
							for (Customer customer:groupCustomers) {
								customer_ids.add(customer.getId());
							}
							// List.toString gives the bracketed form, so ids a and b are sent as
							// "[a, b]" rather than as a list extra.
							intent.putExtra("customer_ids",customer_ids.toString());
							intent.putExtra("name", txv_name.getText().toString().trim());
							setResult(9,intent);
							finish();
						}
						@Override
						public void onError(Object response) {
							loadingView.setVisibility(View.GONE);
							showToast(response.toString());
						}
					});
				}else{
					List<String> customer_ids = new ArrayList<String>();
					if(groupCustomers!=null){
						for (Customer customer:groupCustomers) {
							customer_ids.add(customer.getId());
						}
					}
					Intent intent=new Intent();
					intent.putExtra("customer_ids",customer_ids.toString());
					setResult(9,intent);
					finish();
				}
			}
		});
	}
		
	private void initBar() {
		hideAllItem();
		actionBar.setTitle(R.string.customer_group);
		setHomeSelected(new MethodBuilder(){
			public void startMethod(){
				// A null stored name counts as "", so only a label changed by a successful rename
				// triggers the re-query. In that case the result also carries the group id and the
				// new name; otherwise it carries the ids alone.
				if(!(customergroup.name==null?"":customergroup.name).equals(txv_name.getText().toString().trim())){
					CustomerGroupNet customergroupNet=new CustomerGroupNet(CustomerGroupActivity.this,getAuthToken());
					customergroupNet.queryAllCuostmersInGroup(customergroup.id, new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							loadingView.setVisibility(View.GONE);
							// The fresh server list replaces the cached one and has not been
							// through buildList, so it holds no placeholder entries to filter.
							groupCustomers=(ArrayList<Customer>) response;
							Intent intent=new Intent();
							intent.putExtra("CustomerGroupID", customergroup.id);
							List<String> customer_ids = new ArrayList<String>();
							for (Customer customer:groupCustomers) {
								customer_ids.add(customer.getId());
							}
							intent.putExtra("customer_ids",customer_ids.toString());
							intent.putExtra("name", txv_name.getText().toString().trim());
							setResult(9,intent);
							finish();
						}
						@Override
						public void onError(Object response) {
							loadingView.setVisibility(View.GONE);
							showToast(response.toString());
						}
					});
				}else{
					List<String> customer_ids = new ArrayList<String>();
					if(groupCustomers!=null){
						for (Customer customer:groupCustomers) {
							// Drops the two placeholder entries that buildList appended, so only
							// real customer ids are returned.
							if(!"add".equals(customer.getId()) && !"remove".equals(customer.getId())){
								customer_ids.add(customer.getId());
							}
						}
					}
					Intent intent=new Intent();
					intent.putExtra("customer_ids",customer_ids.toString());
					setResult(9,intent);
					finish();
				}
			}
		});
	}

	private void findViews() {
		gdv_group=(GirdViewInScoll) findViewById(R.id.gdv_group);
		gdv_group.setHaveScrollbar(false);
		loadingView=(LoadingView) findViewById(R.id.orderloading);
		scrollview=(ScrollView)findViewById(R.id.customer_group);
		llt_name=(LinearLayout)findViewById(R.id.llt_name);
		txv_name=(TextView)findViewById(R.id.txv_name);
	}
	
	private void addListeners() {
		llt_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CustomerGroupActivity.this, LayoutForInputActivity.class);
				// The title is the customer_group string up to its first full-width colon, or the
				// whole string if it has none.
				intent.putExtra("title", getResources().getString(R.string.customer_group).split("：")[0]);
				intent.putExtra("useredit", txv_name.getText().toString());
				// Request code 10 is matched by the rename branch of onActivityResult.
				startActivityForResult(intent, 10);
			}
		});
	}

//	get all customers by CustomerGroupNet
	private void buildGroup(){
		CustomerGroupNet customergroupNet=new CustomerGroupNet(CustomerGroupActivity.this,getAuthToken());
		customergroupNet.queryAllCuostmersInGroup(customergroup.id, new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				// The loading view is hidden on both success and error, so it never stays up after
				// the query ends.
				loadingView.setVisibility(View.GONE);
				groupCustomers=(ArrayList<Customer>) response;
				buildList(groupCustomers);
			}
			@Override
			public void onError(Object response) {
				loadingView.setVisibility(View.GONE);
				showToast(response.toString());
			}
		});
	}
	
	/**
	 * Appends two Customer entries whose ids are "add" and "remove" after the real members. This
	 * changes the caller's list in place, and here that list is groupCustomers, before the list is
	 * handed to the adapter with the group and auth token.
	 */
	private void buildList(ArrayList<Customer> customerList) {
		Customer customerAdd=new Customer();
		customerAdd.id="add";
		customerList.add(customerAdd);
		Customer customerRomove=new Customer();
		customerRomove.id="remove";
		customerList.add(customerRomove);
		adapter=new CustomerGroupMembersAdapter(CustomerGroupActivity.this,customergroup,customerList,((MyApp)getApplication()).getAuthToken());
		gdv_group.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:    // change customergroup name
			// The label changes only after the server accepts the update, so a failed rename
			// leaves the old text. customergroup.name is left as it was, which is what lets the
			// home action later detect the rename.
			if(data!=null && data.hasExtra("useredit")){
				final String name= data.getStringExtra("useredit");
				CustomerGroup groupUpdate=new CustomerGroup();
				groupUpdate.id=customergroup.id;
				groupUpdate.name=name;
				CustomerGroupNet customergroupNet=new CustomerGroupNet(CustomerGroupActivity.this,getAuthToken());
				customergroupNet.update(groupUpdate.id,groupUpdate,new RESTListener() {
					@Override
					public void onSuccess(Object response) {
						txv_name.setText(name);
					}
					@Override
					public void onError(Object response) {
						showToast(response.toString());
					}
				});
			}
			break;
		case 11:   // change customergroup members
			if(data !=null && data.hasExtra("customerList")){
				@SuppressWarnings("unchecked")
				final ArrayList<Customer> list=(ArrayList<Customer>) data.getSerializableExtra("customerList");
				List<String> customer_ids = new ArrayList<String>();
				for (Customer customer:list) {
					customer_ids.add(customer.id);
				}
				CustomerGroup group=new CustomerGroup();
				group.id=customergroup.id;
				group.setCustomer_ids(customer_ids);
				CustomerGroupNet customergroupNet=new CustomerGroupNet(CustomerGroupActivity.this,getAuthToken());
				customergroupNet.addCustomers(group.id,group,new RESTListener() {
					@Override
					public void onSuccess(Object response) {
						// New members reach the adapter only after the server accepts them, and
						// the grid is refreshed once after the whole loop.
						for (Customer customer:list) {
							adapter.addCustomer(customer);
						}
						adapter.notifyDataSetChanged();
					}
					@Override
					public void onError(Object response) {
						showToast(response.toString());
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
}
