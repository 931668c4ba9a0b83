/*
 * Screen that lists public-sea customers in a pull-to-refresh list and loads them in pages through
 * IndexNet.allCustomerSea. onCreate sets up the action bar, binds views and registers the refresh
 * listener, then requests the first page with no customer id. Pulling down reloads from the start,
 * and pulling up sends the id of the last row shown as the cursor. Each successful non-empty
 * response builds a new adapter that replaces the rows on screen, and each path ends the refresh
 * animation.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.NewPageViewAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.views.LoadingView;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class NewPageViewActivity extends BaseActivity {

	//PullToRefreshListView customerSea查看列表
	public PullToRefreshListView listView;
	private NewPageViewAdapter newpageViewadapter = null;
	public LinearLayout customersea_dataLayout;
	public int count = 0 ;
	public double total_all = 0;
	private String TAG = "NewPageViewActivity";
	View emptyView;
	LoadingView loadingView;
	private MobileHeader mobileHeader;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.newpageview);
	    initBar();
	    findViews();
		addListeners();
		 // Position 0 requests the first page. buildCustomerSeaList reads the token itself through
		 // getAuthToken and not from this argument.
		 buildCustomerSeaList(this.getAuthToken(),0);
	}
	private void initHeader(){
		    mobileHeader = (MobileHeader)super.findViewById(R.id.groupheader);
		    mobileHeader.setTitleText(R.string.newpage_viewtitle);
		    mobileHeader.setRightButtonText(R.string.m_cancel);
		    mobileHeader.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewPageViewActivity.this.finish();
			}
		    });
		    mobileHeader.setHeaderType(MobileHeader.ONLYSHOWRIGHT);
		}
	 private void initBar(){
			hideAllItem();
			actionBar.setTitle(R.string.newpage_viewtitle);
			setMoreItemVisible(false);
			setHomeSelected(new MethodBuilder(){
				@Override
				public void startMethod() {
				NewPageViewActivity.this.finish();					
				}
			});
	 }
	
	private void addListeners(){
		 	   // BOTH turns on pull-down and pull-up, each routed to its own callback below.
		 	   listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		 	   listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		 		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
		 		    // Shows the current date and time, abbreviated, as the last update label.
		 		    String label = DateUtils.formatDateTime(
		 	       		getApplicationContext(), System.currentTimeMillis(),
		 	       			DateUtils.FORMAT_SHOW_TIME
		 							| DateUtils.FORMAT_SHOW_DATE
		 							| DateUtils.FORMAT_ABBREV_ALL);
		 	       	// Update the LastUpdatedLabel
		 		    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		 		    // 0 makes buildCustomerSeaList send a null id, which reloads from the start.
		 		    buildCustomerSeaList(((MyApp) NewPageViewActivity.this.getApplication()).getAuthToken(),0);
		 		}	
		 		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
		 			String label = DateUtils.formatDateTime(
		 		       getApplicationContext(), System.currentTimeMillis(),
		 		       DateUtils.FORMAT_SHOW_TIME
		 						| DateUtils.FORMAT_SHOW_DATE
		 						| DateUtils.FORMAT_ABBREV_ALL);

		 		    // Update the LastUpdatedLabel
		 		    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		 		   
		 		    // With no adapter or no rows there is no last id to page from, so only the
		 		    // refresh animation is stopped.
		 		    if (newpageViewadapter!=null){
	 		    	 if (newpageViewadapter.getCount() == 0){
	 			     //没有数据直接返回
	 			     listView.onRefreshComplete();
	 		    	 }
	 		    	 else{	 		    	
	 		    			Customer customer = newpageViewadapter.getItem(newpageViewadapter.getCount()-1);
	 		    			// The last row's id is the cursor for the next page, e.g. a last id of
	 		    			// "1042" sends customerId "1042". parseInt throws if the id is not a
	 		    			// decimal integer.
	 		    			buildCustomerSeaList(((MyApp) NewPageViewActivity.this.getApplication()).getAuthToken(),Integer.parseInt(customer.id));
	 		    	}
	 		    }
	 		    else
	 		    {
	 		    	//没有数据直接返回
	 			     listView.onRefreshComplete();
	 		   }
		 		 }
		 	});
	}
	
	/**
	 * Adds a full-size empty-state view to the list's parent and registers it, so it is shown
	 * while the list has no rows.
	 */
	private void setempty(){
		emptyView=LayoutInflater.from(this).inflate(R.layout.emptyview, null);
		emptyView.setBackgroundResource(R.drawable.orderempty);
		((ViewGroup)listView.getParent()).addView(emptyView,new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
	}
	
	public void buildCustomerSeaList(String _taken,int x){
		IndexNet indexNet = new IndexNet(this, this.getAuthToken());
		String  customerId;
		// 0 becomes a null id; any other value is sent as its decimal string, e.g. 57 becomes
		// "57".
		if (x == 0){
	      customerId = null; 
		}else{
			customerId = x+"";
		}
		indexNet.allCustomerSea(customerId, new RESTListener() {
            @Override
            public void onSuccess(Object result) {  
            	// The loading view is hidden only on success; an error leaves it as it was.
            	loadingView.setVisibility(View.GONE);
                ArrayList<Customer> allcustomerList = (ArrayList<Customer>) result;               
                ArrayList<Customer> allcustomerList1=new ArrayList<Customer>();           
                // An empty page keeps the current adapter and rows, so pulling up after the last
                // page leaves the list unchanged.
                if (allcustomerList.size()>0){
                  for (int j= 0;j<allcustomerList.size();j++){
                	  Customer customer =allcustomerList.get(j); 
                	  allcustomerList1.add(customer);
                  }
                  // A new adapter replaces the old one, so only this page's customers are shown.
                  // getAccount() must be non-null here, because its id is read.
                  newpageViewadapter = new NewPageViewAdapter(NewPageViewActivity.this, allcustomerList1,getMyApp().getAccount().id);            
		          listView.setAdapter(newpageViewadapter);
		          newpageViewadapter.notifyDataSetChanged();
		          listView.onRefreshComplete(); 
                  Log.d(TAG, "SUCCESS");
                }else{
		              listView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Object errorMessage) {
 		       // On error only the refresh animation stops; the rows shown before stay.
 		       listView.onRefreshComplete();
            }
        });
    }
	private void findViews(){
		listView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
		loadingView = (LoadingView) findViewById(R.id.newpageloading);
		customersea_dataLayout = (LinearLayout)findViewById(R.id.customer_seadata);
	}
	
}
