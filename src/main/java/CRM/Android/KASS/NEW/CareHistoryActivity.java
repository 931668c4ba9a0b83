/*
 * Lists the SMS records for one customer. onCreate takes the customer id from the "customerID"
 * extra, sets up the action bar, finds the list view and then calls fillData. fillData queries
 * CustomerSMSNet for that id and binds the result through CareHistoryAdapter.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CareHistoryAdapter;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerSMSNet;
import CRM.Android.KASS.controls.MobileHeader;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class CareHistoryActivity extends BaseActivity{
	@SuppressWarnings("unused")
	private static final String Actvitity_TAG = "CareHistoryFragment";
	private MobileHeader header;
	private ListView lv_carehistory;
	private CareHistoryAdapter adapter;
	private String customerID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carehistory);
		// Without this extra, customerID stays null, fillData sends no request and the list stays
		// empty.
		if(getIntent().hasExtra("customerID")){
			customerID = getIntent().getStringExtra("customerID");
		}
		initBar();
		// findViews must run before fillData, because the success callback writes to
		// lv_carehistory.
		findViews();
		addListeners();
		fillData();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private void initHeader() {
		header = (MobileHeader) findViewById(R.id.groupheader);
		header.setTitleText(R.string.care_history);
		header.setLeftButtonText(R.string.m_back);
		header.setDisplayAsUpEnabled(true);
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CareHistoryActivity.this.finish();
			}
		});
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}
	private  void initBar(){
		hideAllItem();
		actionBar.setTitle(R.string.care_history);
		setHomeSelected(
				new MethodBuilder(){
					@Override
					public void startMethod() {
						// The home item only closes the screen and sets no result.
						CareHistoryActivity.this.finish();
					}
				}
				);
	}
	private void findViews() {
		lv_carehistory = (ListView)findViewById(R.id.lv_carehistory);
	}
	private void addListeners() {
	}
	private void fillData() {
		if(customerID!=null){
			CustomerSMSNet customerNet = new CustomerSMSNet(CareHistoryActivity.this,getAuthToken());
			customerNet.queryAll(customerID,new RESTListener(){
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object response) {
					ArrayList<CustomerSMS> customerlist = new ArrayList<CustomerSMS>();
					// The response replaces the empty list created just above. A response that is
					// not an ArrayList of CustomerSMS fails at this cast.
					customerlist = (ArrayList<CustomerSMS>)response;
					adapter = new CareHistoryAdapter(CareHistoryActivity.this, customerlist);
					lv_carehistory.setAdapter(adapter);
				}
				@Override
				public void onError(Object response) {
					// On error only a toast is shown and the list keeps no adapter.
					showToast(response.toString());
				}
			});
		}
	}
}
