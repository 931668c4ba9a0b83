/*
 * Lists business cards converted from MkxCard records into Customer objects, grouped under headers
 * that show each card's recognition status. getView derives a status from audit and fields for the
 * current row and for the row above it. It shows the header only where the status changes, so the
 * list is expected to be ordered by status. Tapping a row opens CustomerAddActivity with the
 * Customer and its position, and the adapter also serves as the list's item click and long-click
 * listener. Avatars are fetched when a card has an image URL; otherwise a bundled image is used.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.CustomerAddActivity;
import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.maketion.uploadSdk.MkxCard;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CustomerMkxAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	private List<Customer> cardlist;
	/**
	 * Set in getView to the row being bound and then read when choosing its avatar, so it reflects
	 * only the most recently bound row.
	 */
	private Customer card;
	private Activity activity;
	/**
	 * When false, onItemClick does nothing.
	 */
	private boolean isInit;
	
	 public CustomerMkxAdapter(List<Customer> cardlist, boolean isInit, Activity activity){
			this.cardlist = cardlist;
			this.isInit = isInit;
			this.activity = activity;
		}
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return (cardlist != null && cardlist.size() > 0) ? cardlist.size() : 0; 
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list. Otherwise an out-of-range position throws as List.get
		// does.
		return (cardlist.size() > 0) ? cardlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CustomerView customerView = null;  
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_lable_mkx, null);
			customerView = new CustomerView();
			
			customerView.iv_customer_avatar = (ImageView) convertView.findViewById(R.id.iv_customer_avatar_mkx);
		    customerView.name = (TextView) convertView.findViewById(R.id.txv_name_mkx);
		    customerView.company = (TextView)convertView.findViewById(R.id.txv_company);
		    customerView.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog_mkx);	    
		    customerView.llt_itemLayout = (LinearLayout)convertView.findViewById(R.id.llt_item_mkx);
			convertView.setTag(customerView);
		} else {
			customerView = (CustomerView)convertView.getTag();
		}
		
		if (getItem(position) instanceof Customer) {
			card = (Customer) getItem(position);
			customerView.name.setText(card.lastName);
			customerView.company.setText(card.company);
		}
		
		//获取当前名片类别
		String catalog;
		if(((Customer)getItem(position)).getAudit()<=1){
			if(!"100".equals(((Customer)getItem(position)).getFields())){
				catalog = "正在识别...";
			}else{
				catalog = "已识别并保存";
			}
			
		}else{
			catalog = "无法识别";
		}
		
		// With statuses in-progress, in-progress, saved, rows 0 and 2 show their header and row 1
		// hides its own.
		if(position==0){
		    customerView.tv_catalog.setVisibility(View.VISIBLE);
		    customerView.tv_catalog.setText(catalog);
		}else{
			String lastCatelog;
			if(((Customer)getItem(position-1)).getAudit()<=1){
				if(!"100".equals(((Customer)getItem(position-1)).getFields())){
					lastCatelog = "正在识别...";
				}else{
					lastCatelog = "已识别并保存";
				}
			}else{
				lastCatelog = "无法识别";
			}
			if(catalog.equals(lastCatelog)){
				customerView.tv_catalog.setVisibility(View.GONE);
			}else{
				customerView.tv_catalog.setVisibility(View.VISIBLE);
				customerView.tv_catalog.setText(catalog);
			}
		}
			
			// The position is fixed when the row is bound. The Customer is sent as an intent
			// extra, so Customer must be Serializable or Parcelable.
			customerView.llt_itemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(activity, "CustomerDetailsClick");
					Bundle bundle = new Bundle();
					Customer card = (Customer) getItem(position);
					bundle.putString("uuId", card.getCarduuid());
					
					Intent intent = new Intent();
					intent.putExtra("customer", card);
					intent.setClass(activity, CustomerAddActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("type", "type_mkx_list");
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			});
			
			// Each bind creates a new ImageSaveMethod rooted at the local avatar directory setting
			// and starts a fetch into this row's image view.
			if(card.image_url!=null && !"".equals(card.image_url)){
				Log.i("CustomerMkxAdater", "card.image_url "+card.image_url);
				ImageSaveMethod save = new ImageSaveMethod(Configuration.LOCAL_CUSTOMER_AVATAR_URL, "", activity);
				save.fetchImage(customerView.iv_customer_avatar, card.image_url, new RESTListener() {
					
					@Override
					public void onSuccess(Object response) {
						
					}
					
					@Override
					public void onError(Object response) {
							
					}
				});
			}else{
				customerView.iv_customer_avatar.setImageResource(R.drawable.user_img);
			}
		return convertView;
		
	}

		protected static class CustomerView {
			protected LinearLayout llt_itemLayout;
			protected TextView tv_catalog;
	
			protected ImageView iv_customer_avatar;
			protected TextView name;
			protected TextView company;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the Customer object under "customerId". onItemLongClick passes the uuid
			// string under the same key, so the receiving activity gets a different type depending
			// on the gesture.
			if (isInit) {
				Intent intent = new Intent(activity, CustomerAddActivity.class);
				intent.putExtra("customerId", (Customer)getItem(position));
				activity.startActivity(intent);
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(activity, CustomerAddActivity.class);
			intent.putExtra("customerId", ((Customer)getItem(position)).getCarduuid());
			activity.startActivity(intent);
			// Returning true consumes the long press so no ordinary click follows it.
			return true;
		}

		public List<Customer> getCustomers(){
			return this.cardlist;
		}
		
		public void setCustomers(List<Customer> _cardlist){
			this.cardlist = _cardlist;
		}
		
		/**
		 * Replaces the list with a new one built from the cards in array order. Observers are not
		 * notified, so a displayed list changes only after notifyDataSetChanged.
		 */
		public void MkxCardToList(MkxCard[] cards){
			this.cardlist = new ArrayList<Customer>();
			for(MkxCard card : cards){
				Customer customer = new Customer();
				customer.setCarduuid(card.carduuid);
				customer.lastName = card.name;
				customer.career = card.duty;
				if(card.mobile1!=null && !"".equals(card.mobile1)){
					customer.mobile = card.mobile1;
				}
				// mobile2 is used only when mobile is still null after mobile1. For example,
				// mobile1 "" and mobile2 "x" give "x". The same rule picks phone from tel1, then
				// tel2.
				if(card.mobile2!=null && !"".equals(card.mobile2)){
					if(customer.mobile==null){
						customer.mobile = card.mobile2;
					}
				}
				if(card.tel1!=null && !"".equals(card.tel1)){
					customer.phone = card.tel1;
				}
				if(card.tel2!=null && !"".equals(card.tel2)){
					if(customer.phone==null){
						customer.phone = card.tel2;
					}
				}
				customer.email = card.email;
				customer.fax = card.fax;
				customer.company = card.cname;
				customer.address = card.address;
				customer.website = card.website;
				customer.image_url = card.logo;
				customer.setCreatetime(card.createtime);
				customer.setUpdatetime(card.updatetime);
				customer.setFields(card.fields);
				customer.setAudit(card.audit);
				customer.setFlag(card.flag);
				
				cardlist.add(customer);
			}
		}

}
