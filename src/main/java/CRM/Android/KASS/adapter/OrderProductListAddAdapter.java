/*
 * Shows editable order lines whose quantity and price are kept as strings, with buttons to raise,
 * lower or delete a line and an editable price field. Each edit writes into the shared productlist
 * and moves a line in state 1 to state 3. It then recomputes the grand total with Count and writes
 * it to the OrderViewFragment instance's total view, or to the hosting OrderAddActivity's total
 * view when no fragment instance exists. Deleting a line in state 1 or 3 also records its id in
 * the fragment's delete list. getCount has side effects too: it shows or hides the fragment's
 * product list view depending on whether any lines remain.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.OrderAddActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.slidemenu.OrderViewFragment;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;
import CRM.Android.KASS.util.Util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderProductListAddAdapter extends ArrayAdapter<OrderProduct> {

	
	 /**
	  * Shared with the superclass and changed in place by the row handlers, including removal by
	  * the delete button.
	  */
	 protected ArrayList<OrderProduct> productlist;
	 protected final Activity activity;
	 private int layoutId;
	 /**
	  * When true, the per-row checkbox is shown and its changes are written back to the line.
	  */
	 private boolean isorder;
	 
	/**
	 * When no OrderViewFragment instance exists, the handlers cast the activity to
	 * OrderAddActivity to reach its total view, so in that case it must be one.
	 */
	public OrderProductListAddAdapter(Activity _activity,ArrayList<OrderProduct> _orderproduct,boolean isorder) {
		super(_activity, R.layout.order_productlist_add_lable, _orderproduct);
		activity = _activity;
		productlist = _orderproduct;
		layoutId = R.layout.order_productlist_add_lable;
		this.isorder = isorder;
	}
	
	public OrderProduct getProduct(int position){
		return (OrderProduct) productlist.get(position);
	}
	
	public ArrayList<OrderProduct> getAllProducts(){
		return  productlist;
	}
	
	/**
	 * Besides returning the row count, this syncs the fragment's list view: visible when lines
	 * exist, gone when the list is empty. A null list also resets the total text to "0". Nothing
	 * is touched when no fragment instance exists.
	 */
	@Override
	public int getCount() {
		if(productlist != null)
		{
			if(productlist.size() > 0){
				if(OrderViewFragment.getInstansce() != null){
					OrderViewFragment.getInstansce().orderproductListView.setVisibility(View.VISIBLE);
				}
			}
			else{
				if(OrderViewFragment.getInstansce() != null){
					OrderViewFragment.getInstansce().orderproductListView.setVisibility(View.GONE);
				}
			}
		}
		else{
			if(OrderViewFragment.getInstansce() != null){
				OrderViewFragment.getInstansce().getTxv_total().setText("0");
				OrderViewFragment.getInstansce().orderproductListView.setVisibility(View.GONE);
			}
		}
		return 
				productlist != null ? productlist.size()
				: 0;

	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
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
			rowView.setTag(view);

		} else {
			view = (productView) rowView.getTag();
		}
		// Only the checkbox visibility depends on the mode; the delete button's visibility is not
		// changed here.
		if(isorder){
			view.ck_selected.setVisibility(View.VISIBLE);
		}else{
			view.ck_selected.setVisibility(View.GONE);
		}
		final OrderProduct map = getProduct(position);
		//产品型号
		if(map.custom_product != null){
			view.txv_id.setText(map.custom_product.category_id != null ? "型号:"+map.custom_product.category_id : "");
			//产品名称
			view.txv_name.setText(map.custom_product != null ? map.custom_product.name : "");
		}else{
			view.txv_id.setText("");
			view.txv_name.setText("");
		}
		//产品数量
		view.txt_amount.setText(map.quantity);
		//产品价格
		view.txv_price.removeTextChangedListener(view.priceWatcher);
		// The previous price watcher is removed just before this line, so this setText neither
		// writes the price into the line the row showed before nor marks that line as changed.
		view.txv_price.setText(map.price);
		
		// The listener is cleared before setChecked so a recycled row's old listener does not
		// write this state into the line it was bound to before.
		view.ck_selected.setOnCheckedChangeListener(null);
		if(map.isChecked){
			view.ck_selected.setChecked(true);
		}else{
			view.ck_selected.setChecked(false);
		}
		//产品总价格
		view.txv_total_price.setText((Integer.parseInt(map.quantity) * Double.parseDouble(map.price != null ? map.price : "0"))+"");
		
		// With no custom product, or no thumb, the placeholder picture is shown.
		//产品图片
		if(map.custom_product != null && map.custom_product.getThumb() != null && !"".equals(map.custom_product.getThumb())){
			// A remote thumbnail is fetched only when a custom product has a non-empty thumb; both
			// callbacks are empty.
			ImageSaveMethod imageNet = new ImageSaveMethod(Configuration.LOCAL_AVATAR_URL);
			imageNet.fetchcornerImage(view.product_img,map.custom_product.getThumb() , new RESTListener() {
				@Override
				public void onSuccess(Object response) {
				}
				@Override
				public void onError(Object response) {
				}
			});	
		}
		else{
			view.product_img.setImageBitmap(BitmapManager.toRoundCorner(BitmapManager.readBitMap(getContext(), R.drawable.product_null),3));
		}
		
		// The holder is captured so the handlers read and write this row's views.
		final productView currentview = view;
		//购买数量加一
		view.btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The new quantity is the displayed text plus one; for example, "2" becomes "3". A
				// state-1 line is marked 3, and the grand total is rewritten before the redraw.
				int account = Integer.parseInt(currentview.txt_amount.getText().toString().trim()) + 1;
				productlist.get(pstn).quantity = account +"";
				//状态 1 的产品改动后标记为 3
				if(productlist.get(pstn).getState() == 1){
					productlist.get(pstn).setState(3);
				}
				if(OrderViewFragment.getInstansce()!=null){
					OrderViewFragment.getInstansce().getTxv_total().setText((Count(productlist))+"");
				}else{
					((OrderAddActivity) activity).getTxv_total().setText((Count(productlist))+"");
				}
				notifyDataSetChanged();
			}
		});
		//购买数量减一
		view.btn_min.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The state moves from 1 to 3 before the bounds check, so a click at "0" still
				// marks the line. The quantity changes only when the result stays at or above
				// zero, and the total is rewritten either way.
				int account = Integer.parseInt(currentview.txt_amount.getText().toString().trim()) - 1;
				if(productlist.get(pstn).getState() == 1){
					productlist.get(pstn).setState(3);
				}
				if(account >= 0){
					productlist.get(pstn).quantity = account  + "";
					notifyDataSetChanged();
				}
				if(OrderViewFragment.getInstansce()!=null){
					OrderViewFragment.getInstansce().getTxv_total().setText((Count(productlist))+"");
				}else{
					((OrderAddActivity) activity).getTxv_total().setText((Count(productlist))+"");
				}
				
			}
		});
		//删除产品
		view.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new OrderNet(MyApp.getInstance().getApplicationContext(), MyApp.getInstance().getAuthToken());
				// A line's id is queued in the fragment's delete list only for lines in state 1 or
				// 3, and only when a fragment instance exists; other lines are just dropped from
				// the list.
				if((productlist.get(pstn).getState() == 1 || productlist.get(pstn).getState() == 3)
						&& OrderViewFragment.getInstansce()!=null){
					OrderViewFragment.getInstansce().getDelList().add(productlist.get(pstn).id);
				}
				// Removes the line by the position captured at bind time, then redraws so the
				// remaining rows rebind to their new positions.
				productlist.remove(pstn);
				notifyDataSetChanged();
				if(OrderViewFragment.getInstansce()!=null){
					OrderViewFragment.getInstansce().getTxv_total().setText((Count(productlist))+"");
				}else{
					((OrderAddActivity) activity).getTxv_total().setText((Count(productlist))+"");
				}
				Util.SolveListViewAndScrollView((ListView) parent);
			}
		});
		
		//是否被选中
		final OrderProduct map1 = map;
		// Writes the checkbox state into the captured line only in order mode, then redraws.
		view.ck_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isorder){
					if(isChecked){
						map1.isChecked = true;
						notifyDataSetChanged();
					}else{
						map1.isChecked = false;
						notifyDataSetChanged();
					}
				}
			}
		});

		view.txt_amount.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					
					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});
		
		final productView view2 = view;
		
		// The watcher is kept in the holder so the next bind of this row can remove it before
		// setting new text.
		view.txv_price.addTextChangedListener(view.priceWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field stores the price "0"; for example, with quantity "4", clearing
				// the field makes the line total 4 times 0.0, which is 0.0.
				if(!s.toString().equals("")){
					productlist.get(pstn).price = s.toString();
				}else{
					productlist.get(pstn).price = "0";
				}
				// Any price edit marks a state-1 line as changed.
				if(productlist.get(pstn).getState() == 1){
					productlist.get(pstn).setState(3);
				}
				//产品总价格
				view2.txv_total_price.setText((Integer.parseInt(map1.quantity) * Double.parseDouble(map1.price != null && !map1.price.equals("") ? map1.price : "0"))+"");
				// The grand total is written here when lines exist, and written again by the block
				// below regardless of size.
				if(productlist.size() > 0){
					if(OrderViewFragment.getInstansce()!=null){
						OrderViewFragment.getInstansce().getTxv_total().setText((Count(productlist))+"");
					}else{
						((OrderAddActivity) activity).getTxv_total().setText((Count(productlist))+"");
					}
				}
				if(OrderViewFragment.getInstansce()!=null){
					OrderViewFragment.getInstansce().getTxv_total().setText((Count(productlist))+"");
				}else{
					((OrderAddActivity) activity).getTxv_total().setText((Count(productlist))+"");
				}
			}
		});
		return rowView;
	}


	/**
	 * Holder for one row's child views plus its current price watcher, stored as the row's tag.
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
		protected TextWatcher priceWatcher;
	}
	
	/**
	 * Sums quantity times price over the list, reading a null price as "0"; every quantity must
	 * parse as an int. For example, lines ("2", "1.5") and ("1", "3") give 3.0 + 3.0 = 6.0, and an
	 * empty list gives 0.0.
	 */
	public double Count(ArrayList<OrderProduct> list){
		double t = 0;
		for(OrderProduct orderProduct : list){
			t += (Integer.parseInt(orderProduct.quantity) * Double.parseDouble(orderProduct.price != null ? orderProduct.price : "0"));
		}
		return t;
	}
	
}
