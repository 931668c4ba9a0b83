/*
 * Shows one row per customer with the owner's name, the customer's full name and a single action
 * button, and turns a button tap into a server call through IndexNet. If the row's user is the
 * signed-in account the tap deletes the entry, otherwise it claims the customer. Either request,
 * on success, removes that same customer from the shared list and calls notifyDataSetChanged, so
 * the list shrinks only after the server agrees. Errors only show the server response as a toast.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.NewPageViewActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.IndexNet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class NewPageViewAdapter extends BaseAdapter {
	private ArrayList<Customer> customerList=new ArrayList<Customer>();
	private Customer customer;
	private LayoutInflater mInflater;
	private int layoutId;
	private String userID="";
	
	/**
	 * Holder for the row being bound; getView replaces it on every call, so it never carries data
	 * from one row to the next.
	 */
	ViewHolder view = new ViewHolder();
	private NewPageViewActivity activity;
	public String TAG="NewPageViewAdapter";



	public NewPageViewAdapter(NewPageViewActivity _activity, ArrayList<Customer> _customer,String userID){
		this.activity = _activity;
		this.customerList = _customer;
		this.layoutId = R.layout.newpageview_list_item;
		this.userID=userID;
	}

	@Override
	public int getCount() {
		return customerList.size();
	}

	@Override
	public Customer getItem(int position) {
		return customerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// A recycled row already carries its holder as a tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView == null) {
			mInflater = activity.getLayoutInflater();
			rowView = mInflater.inflate(layoutId,null);
			
			view = new ViewHolder();
			view.item_myname = (TextView) rowView.findViewById(R.id.item_myname);
			view.item_customer = (TextView) rowView.findViewById(R.id.item_customername);
			view.item_content = (TextView) rowView.findViewById(R.id.item_content);
			view.item_button = (Button) rowView.findViewById(R.id.item_button);
			
			rowView.setTag(view);
		} else {
			view = (ViewHolder) rowView.getTag();
		}
		if (customerList.size()==0) 
			((MyApp)activity.getApplication()).setCustomer_sea(false);
		
		customer=customerList.get(position);
		view.item_content.setText(R.string.customer_content);
		// Null name parts are replaced with "" on the model itself, so that firstName "Li" and
		// lastName null shows "Li" rather than "Linull".
		if (customer.getCustomer().firstName==null) customer.getCustomer().firstName="";
		if (customer.getCustomer().lastName==null) customer.getCustomer().lastName="";
		
		view.item_customer.setText(customer.getCustomer().firstName+customer.getCustomer().lastName);
		// Rows owned by the userID passed to the constructor get the "me" label and the cancel
		// text; all other rows get the owner's name and the select text.
		if (customerList.get(position).getUser().getId().equals(userID)) {
			view.item_myname.setText(R.string.wo);
			view.item_button.setText(R.string.cancle_button);

		}else{
			view.item_myname.setText(customer.getUser().name);
			view.item_button.setText(R.string.select_button);
		}
		if (customerList==null) {
			view.item_button.setClickable(false);
		}else{
			view.item_button.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IndexNet indexNet=new IndexNet(activity,activity.getAuthToken());
					final Customer clicked=customerList.get(position);
					// Ownership is checked again here against the account stored in MyApp, which
					// decides between delete and claim.
					if(customerList.get(position).getUser().getId().equals(((MyApp)activity.getApplication()).getAccount().user.id)){
						indexNet.deleteSeaCustomer(customerList.get(position).getId(), new  RESTListener() {

							@Override
							public void onSuccess(Object response) {
								// The customer is captured when the row is clicked. The list changes
								// only after the server reports success.
								customerList.remove(clicked);
								notifyDataSetChanged();
							}

							@Override
							public void onError(Object response) {
								activity.showToast(String.valueOf(response));
								
							}
						});
						
					}else{
						indexNet.getSeaCustomer(customerList.get(position).getId(), new RESTListener() {

							@Override
							public void onSuccess(Object response) {
								customerList.remove(clicked);
								notifyDataSetChanged();
								activity.showToast(activity.getString(R.string.get_a_customer));
							}

							@Override
							public void onError(Object response) {
								activity.showToast(String.valueOf(response));
								
							}
						});

					}
					
					
				}
			});
		}
		return rowView;
	}

	public final class ViewHolder {

		public TextView item_myname;
		public TextView item_customer;
		public TextView item_content;
		public Button item_button;

	}

}
