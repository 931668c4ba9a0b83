/*
 * Shows Product rows with model, name, quantity, price, line total and picture, plus buttons that
 * raise or lower the quantity. The isorder flag picks the mode: in order mode a checkbox is shown,
 * and tapping it or the row flips the product's checked flag; otherwise a delete button is shown
 * instead. Click handlers write into the Product objects in productlist and then call
 * notifyDataSetChanged, so getView redraws the row from the model rather than editing views
 * directly.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderProductAddAdapter extends ArrayAdapter<Product> {

	
	 /**
	  * Backs getCount and getProduct; replacing it through setProductlist changes what both
	  * methods read.
	  */
	 private ArrayList<Product> productlist;
	 protected final Activity activity;
	 private int layoutId;
	 /**
	  * Set at construction; true makes rows selectable with a checkbox, false shows a delete
	  * button instead.
	  */
	 private boolean isorder;

	public OrderProductAddAdapter(Activity _activity,ArrayList<Product> _orderproduct,boolean isorder) {
		super(_activity, R.layout.order_productlist_add_lable, _orderproduct);
		activity = _activity;
		setProductlist(_orderproduct);
		layoutId = R.layout.order_productlist_add_lable;
		this.isorder = isorder;
	}
	
	public Product getProduct(int position){
		return (Product) getProductlist().get(position);
	}
	
	public ArrayList<Product> getAllProducts(){
		return getProductlist();
	}
	
	/**
	 * A null list counts as empty, giving 0 rows.
	 */
	@Override
	public int getCount() {

		return getProductlist() != null ? getProductlist().size()
				: 0;

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final int pstn = position;
		productView view;

		if (rowView == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(layoutId, null);
			view = new productView();
			
			view.txv_id = (TextView) rowView.findViewById(R.id.txv_id);
			view.txv_name = (TextView) rowView.findViewById(R.id.txv_name);
			view.txt_amount = (TextView) rowView
					.findViewById(R.id.txt_amount);
			view.btn_add = (Button) rowView.findViewById(R.id.btn_add);
			view.btn_min = (Button) rowView.findViewById(R.id.btn_minus);
			view.txv_price = (EditText) rowView.findViewById(R.id.txv_price);
			view.txv_total_price = (TextView)rowView.findViewById(R.id.TotalPrice);
			view.btn_del = (Button)rowView.findViewById(R.id.btn_del);
			view.ck_selected = (CheckBox) rowView.findViewById(R.id.ck_selected);
			view.product_img = (ImageView) rowView.findViewById(R.id.product_img);
			view.item = (LinearLayout) rowView.findViewById(R.id.item);
			rowView.setTag(view);

		} else {
			view = (productView) rowView.getTag();
		}
		// Visibility is set on every bind because a recycled row keeps whatever state it last had.
		if(isorder){
			view.ck_selected.setVisibility(View.VISIBLE);
			view.btn_del.setVisibility(View.GONE);
		}else{
			view.btn_del.setVisibility(View.VISIBLE);
			view.ck_selected.setVisibility(View.GONE);
		}
		// Final so the click listeners below can capture the product this row was bound to.
		final Product map = getProduct(position);
		//产品型号
		view.txv_id.setText(map.category_id!=null ?"型号:"+map.category_id:"");
		//产品名称
		view.txv_name.setText(map.name);
		//产品数量
		view.txt_amount.setText(map.getCount()+"");
		//产品价格
		view.txv_price.setText(map.price);
		// The price field is shown read-only here.
		view.txv_price.setEnabled(false);
		
		// The checkbox mirrors the product's flag. The line total set next is count times price,
		// with a null price read as "0"; for example, count 3 and price "2.5" show "7.5".
		if(map.isIschecked()){
			view.ck_selected.setChecked(true);
		}else{
			view.ck_selected.setChecked(false);
		}
		//产品总价格
		view.txv_total_price.setText((map.getCount() * Double.parseDouble(map.price != null ? map.price : "0"))+"");
		
		//产品图片
		if(map.getUrl() != null && !"".equals(map.getUrl())){
			// The picture is fetched only for a non-empty URL; both callbacks are empty, so this
			// adapter does nothing when the fetch ends.
			ImageSaveMethod imageNet = new ImageSaveMethod(Configuration.LOCAL_AVATAR_URL);
			imageNet.fetchcornerImage(view.product_img, map.getUrl(), new RESTListener() {

				@Override
				public void onSuccess(Object response) {
				}

				@Override
				public void onError(Object response) {
				}

			});
		}
		else{
			// Without a URL, a placeholder drawable is shown with its corners rounded by 3.
			view.product_img.setImageBitmap(BitmapManager.toRoundCorner(BitmapManager.readBitMap(getContext(), R.drawable.product_null),3));
		}
		// The holder is captured so the button handlers read this row's quantity text.
		final productView currentview = view;
		//购买数量加一
		view.btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads the quantity from the displayed text, not the model, adds one and stores
				// it; for example, "4" becomes 5, and the redraw then shows 5.
				int account = Integer.parseInt(currentview.txt_amount.getText().toString().trim()) + 1;
				getProductlist().get(pstn).setCount(account);
				notifyDataSetChanged();
			}
		});
		//购买数量减一
		view.btn_min.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int account = Integer.parseInt(currentview.txt_amount.getText().toString().trim()) - 1;
				// The quantity never goes below zero: at "0" a click changes nothing.
				if(account >= 0){
					getProductlist().get(pstn).setCount(account);
					notifyDataSetChanged();
				}
			}
		});
		//是否被选中
		view.ck_selected.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggling happens only in order mode; in the other mode the checkbox is hidden
				// and this handler does nothing.
				if(isorder){
					if(!map.isIschecked()){
						map.setIschecked(true);
						notifyDataSetChanged();
						
					}else{
						map.setIschecked(false);
						notifyDataSetChanged();
					}
				}
			}
		});

		// The whole row toggles the same flag as the checkbox, so either tap selects or clears the
		// product.
		view.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isorder){
					if(!map.isIschecked()){
						map.setIschecked(true);
						notifyDataSetChanged();
					}else{
						map.setIschecked(false);
						notifyDataSetChanged();
					}
				}
			}
		});
		
		
		// The watcher left by an earlier bind is removed before a new one is added, so a recycled
		// row holds exactly one; its callbacks are empty.
		if (view.amountWatcher != null) view.txt_amount.removeTextChangedListener(view.amountWatcher);
		view.amountWatcher = new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
					}
				};
		view.txt_amount.addTextChangedListener(view.amountWatcher);
		
		return rowView;
	}

	public ArrayList<Product> getProductlist() {
		return productlist;
	}

	public void setProductlist(ArrayList<Product> productlist) {
		this.productlist = productlist;
	}


	/**
	 * Holder caching one row's child views and its current amount watcher, stored as the row's
	 * tag.
	 */
	protected static class productView {
		protected TextView txv_id;
		protected TextView txv_name;
		protected EditText txv_price;
		protected TextView txt_amount;
		protected Button btn_add;
		protected Button btn_min;
		protected TextView txv_total_price;
		protected Button btn_del;
		protected CheckBox ck_selected;
		protected ImageView product_img;
		public LinearLayout item;
		protected TextWatcher amountWatcher;
	}
	
	
}
