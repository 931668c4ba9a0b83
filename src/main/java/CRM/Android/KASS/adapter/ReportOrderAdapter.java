/*
 * Lists per-user order Report entries. Each row shows the user name, price total, count, and that
 * user's share of the summed price of all entries as a percentage. getView recomputes the grand
 * total on every call by parsing each entry's price, then formats the share to two decimals.
 * Tapping a row logs an analytics event and has the hosting SlidingMenuActivity show a
 * ReportOrderUserFragment whose arguments carry the user id and position.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Report;
import CRM.Android.KASS.slidemenu.ReportOrderUserFragment;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.os.Bundle;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ReportOrderAdapter extends ArrayAdapter<Report> {
	private ArrayList<Report> products;
	private int layoutId;
	private LayoutInflater inflater;
	private SlidingMenuActivity activity;

	public ReportOrderAdapter(SlidingMenuActivity activity,
			ArrayList<Report> list) {
		super(activity, R.layout.report_lable, list);
		this.activity = activity;
		this.products = list;
		this.layoutId = R.layout.report_lable;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return (products != null && !products.isEmpty()) ? products.size() : 0;
	}

	@Override
	public Report getItem(int position) {
		return (products != null && !products.isEmpty()) ? products
				.get(position) : null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ReportProduct holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
			holder = new ReportProduct();
			holder.llt_item = (LinearLayout) convertView
					.findViewById(R.id.llt_item);
			// The layout's original background is captured once per inflated row, so odd positions
			// can restore it after a recycled row was given the selector.
			holder.defaultBackground = holder.llt_item.getBackground();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_sum_price = (TextView) convertView
					.findViewById(R.id.tv_sum_price);
			holder.tv_Percentage = (TextView) convertView
					.findViewById(R.id.tv_Percentage);
			holder.tv_sum_quantity = (TextView) convertView
					.findViewById(R.id.tv_sum_quantity);
			convertView.setTag(holder);
		} else {
			holder = (ReportProduct) convertView.getTag();
		}

		final Report product = getItem(position);
		holder.tv_name.setText(product.user_name);
		holder.tv_sum_price.setText(product.price);
		holder.tv_sum_quantity.setText(product.count);

		// Even positions use the selector; odd positions keep the layout's own background.
		if (position % 2 == 0) {	
			holder.llt_item.setBackgroundResource(R.drawable.report_order_selector);
		} else {
			holder.llt_item.setBackgroundDrawable(holder.defaultBackground);
		}
		// Sums every entry's price on each getView call, counting a null price as 0; a non-numeric
		// price makes Double.parseDouble throw NumberFormatException.
		double sum = 0;
		for (int i = 0; i < products.size(); i++) {
			Report temp = new Report();

			temp = products.get(i);
			sum += Double.parseDouble((temp.price != null ? temp.price : "0"));
		}
		String quantity;
		int quantity_et;
		double percentage;
		// Example: a price of 30 out of a total of 70 gives 0.42857..., times 10000 truncated by
		// the int cast to 4285, shown as 42.85%.
		percentage = Double.parseDouble(product.price != null ? product.price
				: "0");

		// percentage in hundredths of a percent
		quantity_et = (int) ((percentage / sum) * 10000);
		// A single-digit value becomes 0.0d%, e.g. 7 gives 0.07%; otherwise integer division
		// splits whole percent from zero-padded hundredths, e.g. 1234 gives 12.34% and 505 gives
		// 5.05%.
		if (Integer.toString(quantity_et).length() == 1) {
			quantity = "0.0" + quantity_et % 10 + "%";
		} else {
			quantity = quantity_et / 100 + "."
					+ (quantity_et % 100 < 10 ? "0" : "") + quantity_et % 100
					+ "%";
		}
		holder.tv_Percentage.setText(quantity);
		// The click handler looks the item up again at the captured position, so it uses the list
		// contents at click time.
		holder.llt_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Report product = getItem(position);
				MobclickAgent.onEvent(activity, "ReportOrderFragment");

				Bundle bundle = new Bundle();
				bundle.putString("userID", product.user_id);
				bundle.putInt("position", position);
				// The new fragment goes into content_frame under the tag orderUserReport, with
				// userID and position in its bundle.
				activity.showFragment(R.id.content_frame,
						new ReportOrderUserFragment(), "orderUserReport",
						activity.getLastPushed(), true, bundle);

			}
		});
		return convertView;
	}

	/**
	 * Per-row holder, including the layout's initial background drawable used to undo the even-row
	 * selector.
	 */
	protected static class ReportProduct {
		public TextView tv_name;
		public TextView tv_sum_price;
		public TextView tv_sum_quantity;
		public TextView tv_Percentage;
		public LinearLayout llt_item;
		public Drawable defaultBackground;
	}
}
