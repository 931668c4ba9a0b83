/*
 * Lists product Report entries with name, total price, quantity and each product's share of the
 * summed price. Rows alternate between the report_text colour on even positions and white on odd
 * ones. getView recomputes the grand total over the whole list each time it binds a row and
 * formats the share through BigDecimal division.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Report;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ReportProductAdapter extends ArrayAdapter<Report> {
	private ArrayList<Report> products;
	private int layoutId;
	private LayoutInflater inflater;
	private Activity activity;

	public ReportProductAdapter(Activity activity, ArrayList<Report> list) {
		super(activity, R.layout.report_lable, list);
		this.activity = activity;
		this.products = list;
		this.layoutId = R.layout.report_lable;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getItem is never asked for a position in an
		// empty list by the list view.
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
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_sum_price = (TextView) convertView
					.findViewById(R.id.tv_sum_price);
			holder.tv_sum_quantity = (TextView) convertView
					.findViewById(R.id.tv_sum_quantity);
			holder.tv_Percentage = (TextView) convertView
					.findViewById(R.id.tv_Percentage);
			convertView.setTag(holder);
		} else {
			holder = (ReportProduct) convertView.getTag();
		}

		Report product = getItem(position);

		if (position % 2 == 0) {
			holder.llt_item.setBackgroundColor(activity.getResources().getColor(
					R.color.report_text));
		} else {
			holder.llt_item.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
		holder.tv_name.setText(product.name);
		holder.tv_sum_price.setText(product.price);
		holder.tv_sum_quantity.setText(product.quantity);
		String quantity;
		double quantity_et;
		double sum = 0.0;
		double percentage;
		// Null prices count as 0; the total is recomputed with one pass over the list for every
		// row bound.
		for (Report temp : products) {
			sum += Double.parseDouble((temp.price != null ? temp.price : "0"));
		}

		percentage = Double.parseDouble(product.price != null ? product.price
				: "0");
		// Computes 100 times the price over the total at scale 2 with rounding mode 4 (HALF_UP),
		// e.g. 30 out of 70 gives 3000/70 = 42.857... shown as 42.86%.
		BigDecimal b1 = new BigDecimal(100 * percentage);
		BigDecimal b2 = new BigDecimal(sum);
		// A zero total shows 0.0% instead of dividing; since the result goes through doubleValue,
		// a whole share prints with one decimal, e.g. 50.0%.
		quantity_et = sum == 0 ? 0.0 : b1.divide(b2, 2, 4).doubleValue();
		quantity = quantity_et + "%";
		holder.tv_Percentage.setText(quantity);
		return convertView;
	}

	protected static class ReportProduct {
		public TextView tv_name;
		public TextView tv_sum_price;
		public TextView tv_sum_quantity;
		public TextView tv_Percentage;
		public LinearLayout llt_item;
	}
}
