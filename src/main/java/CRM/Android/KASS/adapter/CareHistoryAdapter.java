/*
 * Lists a customer's contact history, one CustomerSMS per row with its send time. Each row layout
 * holds both a call panel and a message panel, and getView shows exactly one of them based on
 * sent_status: the phone status shows the call panel with fixed text, and every other status shows
 * the message panel. Child views are cached in a customerView holder kept as the row's tag, so
 * lookups happen only when a row is inflated.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.util.CommonValue;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CareHistoryAdapter extends ArrayAdapter {

	protected final Activity activity;
	protected ArrayList<CustomerSMS> customerSMSlist;
	private Drawable drb_message, drb_call, drb_weixin, drb_weibo, drb_ms, drb_phone;

	private int layoutId;
	LayoutInflater inflater; // 动态加载某个布局的方式有关

	protected static class customerView {

		protected TextView time;
		protected LinearLayout llt_message, llt_call;
		protected ImageView call_tool, message_tool;
		protected TextView call_content, message_content;

	}

	@SuppressWarnings("deprecation")
	public CareHistoryAdapter(Activity _activity, ArrayList<CustomerSMS> _CustomerSMSlist) {
		super(_activity, R.layout.carehistory_lable, _CustomerSMSlist);
		activity = _activity;
		customerSMSlist = _CustomerSMSlist;
		layoutId = R.layout.carehistory_lable;
		inflater = activity.getLayoutInflater(); // 布局装载器对于布局资源id的。
		drb_message = activity.getResources().getDrawable(R.drawable.message_receive);
		drb_call = activity.getResources().getDrawable(R.drawable.message_send);
	}

	public List<CustomerSMS> getCustomerSMSList() {
		return customerSMSlist;
	}

	/**
	 * A null or empty list counts as zero rows, so the list never asks getView for an item in that
	 * case.
	 */
	public int getCount() {
		if (customerSMSlist == null || customerSMSlist.isEmpty()) {

		} else {
			return customerSMSlist.size();
		}
		return 0;
	}

	/**
	 * Returns null for a null or empty list; otherwise position must lie within the list or get
	 * throws.
	 */
	public CustomerSMS getItem(int position) {
		if (customerSMSlist == null || customerSMSlist.isEmpty()) {
			return null;
		} else {
			return customerSMSlist.get(position);

		}

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		customerView holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new customerView();
			holder.llt_message = (LinearLayout) convertView.findViewById(R.id.llt_message);
			holder.llt_call = (LinearLayout) convertView.findViewById(R.id.llt_call);
			holder.time = (TextView) convertView.findViewById(R.id.txv_time);
			holder.call_tool = (ImageView) convertView.findViewById(R.id.image_call_tool);
			holder.call_content = (TextView) convertView.findViewById(R.id.txv_call_content);
			holder.message_tool = (ImageView) convertView.findViewById(R.id.image_message_tool);
			holder.message_content = (TextView) convertView.findViewById(R.id.txv_message_content);
			convertView.setTag(holder);
		} else {
			holder = (customerView) convertView.getTag();
		}
		CustomerSMS customerSMS = getItem(position);
		holder.time.setText(customerSMS.sent_time);
		// Compares the enum constant's name with the stored string, so sent_status must hold the
		// exact constant name; a null status fails every comparison and falls through to the
		// message branch.
		if (CommonValue.SendStatus.PHONE.name().equals(customerSMS.sent_status)) {
			// 通过[电话]联系客户
			holder.call_content.setText("通过电话联系客户");
			holder.llt_call.setVisibility(View.VISIBLE);
			holder.llt_message.setVisibility(View.GONE);
		} else {
			// SMS rows show the message body itself, while WEIBO and WEIXIN rows show fixed text;
			// any other status reaches the message panel without setting its text here.
			if (CommonValue.SendStatus.SMS.name().equals(customerSMS.sent_status)) {
				// 通过[短信]联系客户
				holder.message_content.setText(customerSMS.body);
			}
			if (CommonValue.SendStatus.WEIBO.name().equals(customerSMS.sent_status)) {
				// 通过[微博]联系客户
				holder.message_content.setText("通过微博联系客户");

			}
			if (CommonValue.SendStatus.WEIXIN.name().equals(customerSMS.sent_status)) {
				// 通过[微信]联系客户
				holder.message_content.setText("通过微信联系客户");

			}
			// Visibility is set on every bind, not only on inflation, because a recycled row may
			// have last shown the other panel.
			holder.llt_message.setVisibility(View.VISIBLE);
			holder.llt_call.setVisibility(View.GONE);
		}
		return convertView;
	}

}
