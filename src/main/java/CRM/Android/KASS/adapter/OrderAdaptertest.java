/*
 * Drives a swipe list of orders grouped by status, with pinned section headers. The items list
 * holds each header as an extra copy of the first order of a status run, and mSeparatorsSet
 * records those positions so getItemViewType can pick the header or the row layout. Header and
 * status texts come from the app's "order" config values, indexed by the order's numeric status.
 * setmObjects, getSame and a successful delete all rebuild the list the same way: duplicates are
 * removed by id, then headers are inserted wherever the status changes from the previous order. A
 * long press on an order deletes it through OrderNet and updates the totals shown by the owning
 * fragment.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.slidemenu.OrderViewFragment;
import CRM.Android.KASS.slidemenu.OrdersManagerFragment;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview1.SwipeListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class OrderAdaptertest extends BaseAdapter implements
		SwipeListView.PinnedSectionListAdapter {

	protected final Activity activity;
	List<Config> configs;
	/**
	 * Label per status: status "2" is shown as orderStrings[2], so the config list order must
	 * match the status numbers.
	 */
	public String orderStrings[];

	private int layoutId;
	public ArrayList<Order> items = new ArrayList<Order>();
	/**
	 * At construction this is the same list object as items, not a copy.
	 */
	public ArrayList<Order> itemscopy = new ArrayList<Order>();
	private int[] images = new int[] { R.drawable.order_status0,
			R.drawable.order_status1, R.drawable.order_status2,
			R.drawable.order_status3, R.drawable.order_status4,
			R.drawable.order_status5, R.drawable.order_status6 };

	/**
	 * Integer indices into items of header entries; it must be cleared whenever items is rebuilt,
	 * or old positions would mark the wrong rows as headers.
	 */
	public TreeSet mSeparatorsSet = new TreeSet();
	OrdersManagerFragment ordersManagerActivity;

	/**
	 * View types must lie in 0..getViewTypeCount()-1, so with a maximum type of 1 there are two
	 * types.
	 */
	private static final int TYPE_ITEM = 1;
	public static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;

	public OrderAdaptertest(Activity _activity, ArrayList<Order> _orders,
			OrdersManagerFragment _ordersManagerActivity) {
		activity = _activity;
		configs = ((MyApp) activity.getApplication()).getCategoryConfig("order");
		items = _orders;
		itemscopy = items;
		layoutId = R.layout.ordersmanagerlabletest;
		ordersManagerActivity = _ordersManagerActivity;
		List<Config> configs = ((MyApp) activity.getApplication()).getCategoryConfig("order");
		if (configs != null) {
			orderStrings = new String[configs.size()];
			for (int i = 0; i < configs.size(); i++) {
				orderStrings[i] = configs.get(i).config_value;
				
			}
		}
	}
	
	/**
	 * Only header rows stay pinned at the top while scrolling.
	 */
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == OrderAdaptertest.TYPE_SEPARATOR;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Order getOrder(int position) {
		return items.get(position);
	}

	@Override
	public Order getItem(int position) {
		return items.get(position);
	}

	public ArrayList<Order> getItems() {
		return items;
	}

	/**
	 * mSeparatorsSet is left unchanged, so header positions recorded for the previous list still
	 * apply to the new one.
	 */
	public void setitems(ArrayList<Order> _items) {
		items = _items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(final Order item) {
		items.add(item);
	}

	/**
	 * A header is followed by addItem of the same order. For example, statuses 0, 0, 2 for A, B, C
	 * give [A(header), A, B, C(header), C] with separators {0, 3}.
	 */
	public void addSeparatorItem(final Order item) {
		items.add(item);
		// save separator position
		mSeparatorsSet.add(items.size() - 1);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both holders are created, but only the one matching this row's type is filled or read.
		ViewHolder view = new ViewHolder();
		ViewHoldercatalog viewhodlercatalog = new ViewHoldercatalog();
		View rowView = convertView;
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_SEPARATOR:
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				viewhodlercatalog = new ViewHoldercatalog();
				rowView = inflater.inflate(R.layout.ordersmanagerlabletestcatalog, null);
				if(0 == 0)
				viewhodlercatalog.tv_catalog = (TextView) rowView.findViewById(R.id.tv_catalog);
				viewhodlercatalog.img_catalog = (ImageView) rowView.findViewById(R.id.catalognum);
				rowView.setTag(viewhodlercatalog);

			} else {
				viewhodlercatalog = (ViewHoldercatalog) rowView.getTag();
			}
			 Order catalogOrder = getItem(position);
			 // The config may have been missing at construction, so the labels are loaded again on
			 // demand.
			 if(orderStrings == null){
				 List<Config> configs = ((MyApp) activity.getApplication()).getCategoryConfig("order");
					if (configs != null) {
						orderStrings = new String[configs.size()];
						for (int i = 0; i < configs.size(); i++) {
							orderStrings[i] = configs.get(i).config_value;
							
						}
					}
			 }
			 if(viewhodlercatalog.tv_catalog != null){
				 // Status "-1" gets no label. Any other status is parsed and used both as the
				 // label index and as the index into CommonValue.swipedrawablecolor for the header
				 // icon.
				 if (catalogOrder.status != null && !catalogOrder.status.equals("-1")) {
					 if((orderStrings != null)&&(orderStrings.length != 0))
						 {viewhodlercatalog.tv_catalog.setText(orderStrings[Integer.parseInt(catalogOrder.status)]);
							 viewhodlercatalog.img_catalog.setImageResource(CommonValue.swipedrawablecolor[Integer.parseInt(catalogOrder.status)]);
						 }
				       
				 }
					
					
			 }
			break;
		case TYPE_ITEM:
			final Order rowOrder;
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				view = new ViewHolder();
				rowView = inflater.inflate(layoutId, null);

				view.ordername = (TextView) rowView
						.findViewById(R.id.order_name);
				view.money_num = (TextView) rowView.findViewById(R.id.order_money_num);
				view.createtime = (TextView) rowView
						.findViewById(R.id.order_txv_createtime);
				view.name = (TextView) rowView.findViewById(R.id.order_txv_name);
				view.good_num = (TextView) rowView
						.findViewById(R.id.order_good_num);
				view.bad_num = (TextView) rowView.findViewById(R.id.order_bad_num);
				view.status = (TextView) rowView
						.findViewById(R.id.ImageSwitcher);
				view.good = (ImageView) rowView.findViewById(R.id.order_good);
				view.bad = (ImageView) rowView.findViewById(R.id.order_bad);
				view.gap = rowView.findViewById(R.id.listviewgap);
				view.bAction3 = (Button) rowView
						.findViewById(R.id.example_row_b_action_3);
				view.bAction1right = (Button) rowView.findViewById(R.id.example_row_b_action_right_1);
				view.tv_sectionView = rowView.findViewById(R.id.tv_section);
				view.order_corner = rowView.findViewById(R.id.order_corner);
				rowView.setTag(view);
				
			} else {
				view = (ViewHolder) rowView.getTag();
			}
			rowOrder = getItem(position);
			// The parent is cast to SwipeListView; the row and its position are passed to its
			// recycle before the row is rebound.
			SwipeListView swipeParent = (SwipeListView) parent;
			swipeParent.recycle(rowView, position);
			// Cleared first so a recycled row never keeps the previous order's status text.
			view.status.setText("");
			// The literal string "null" is also treated as no status.
			if (rowOrder.status != null  && !"null".equals(rowOrder.status)&&  !rowOrder.status .equals("-1")) {
				 if(orderStrings != null && orderStrings.length!=0)
				     view.status.setText(orderStrings[Integer.parseInt(rowOrder.status)]);
		       }
			
			view.ordername.setText(rowOrder.order_title.toString());
			view.money_num.setText(String.valueOf(rowOrder.price));
			view.createtime.setText(StringtimetoStingtime(rowOrder.order_created));
			view.name.setText(rowOrder.getFirstname() + rowOrder.getLastname());
			List<UserInfo> upList = rowOrder.getUp();
			List<UserInfo> downList = rowOrder.getDown();
			// Up and down vote counts are shown only for status "4". A null vote list shows "0".
			if (!rowOrder.status.equals("4")) {
				view.good.setVisibility(View.GONE);
				view.good_num.setVisibility(View.GONE);
			} else {
				view.good.setVisibility(View.VISIBLE);
				view.good_num.setVisibility(View.VISIBLE);
				
				if (upList != null )
					view.good_num.setText(upList.size() + "");
				else
					view.good_num.setText("0");
			}
			if (!rowOrder.status.equals("4")) {
				view.bad.setVisibility(View.GONE);
				view.bad_num.setVisibility(View.GONE);
			} else {
				view.bad.setVisibility(View.VISIBLE);
				view.bad_num.setVisibility(View.VISIBLE);
				if (downList != null)
					view.bad_num.setText(downList.size() + "");
				else
					view.bad_num.setText("0");
			}
			// The gap view is shown only under the last row; with one item, that row is position
			// 0.
			if(getCount()  == 1){
				view.gap.setVisibility(View.VISIBLE);
			}else{
				if((position  ) ==  (getCount()-1))
				{ view.gap.setVisibility(View.VISIBLE);
				} else
				{view.gap.setVisibility(View.GONE);
				}
			}
			
			// Opens the order detail fragment, passing the order id, price, list position and the
			// fragment's fromCustomer flag.
			view.order_corner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Order order = rowOrder;
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderID", order.getId());
					bundle.putSerializable("total", order.price);
					bundle.putSerializable("order_id", position);
					bundle.putSerializable("fromCustomer",
							ordersManagerActivity.fromCustomer);
					((SlidingMenuActivity) activity).showFragment(
							R.id.content_frame, new OrderViewFragment(),
							"orderView",
							((SlidingMenuActivity) activity).getLastPushed(),
							true, bundle);
				}
			});
			// A long press asks for confirmation; the left button sends the delete request and the
			// right button only closes the dialog.
			view.order_corner.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(
							activity, R.style.dialog_window);
					alertMsgDialog.show();
					alertMsgDialog.setTitle(activity
							.getString(R.string.notice));
					alertMsgDialog.setMessage(activity
							.getString(R.string.delete_order));
					alertMsgDialog.setleftbuttontext(activity
							.getString(R.string.m_delete));
					alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderNet orderNet = new OrderNet(activity,
									((MyApp) activity.getApplication())
											.getAuthToken());
							orderNet.delete(rowOrder.getId(),
									new RESTListener() {
										@Override
										public void onSuccess(Object response) {
											Order order = rowOrder;
											// Year and month are the first two dash-separated
											// fields of order_created. They are compared with the
											// current date formatted the same way, so the monthly
											// total drops only for orders created this month,
											// while the overall total always drops by the price.
											int createYear = Integer.parseInt(order.order_created
													.split("-")[0]);
											int createMonth = Integer.parseInt(order.order_created
													.split("-")[1]);
											Date date = Util
													.getSystemDateTime();
											if ((Integer.parseInt(Util.DateTimeToString(date)
													.split("-")[0]) == createYear)
													&& (Integer
															.parseInt(Util.DateTimeToString(date)
																	.split("-")[1]) == createMonth)) {
												ordersManagerActivity.total_month = ordersManagerActivity.total_month
														- Double.parseDouble(order.price);
											}
											ordersManagerActivity.total_all = ordersManagerActivity.total_all
													- Double.parseDouble(order.price);
											// Totals are shown with up to five fraction digits
											// after a yuan sign.
											NumberFormat numberFormat = NumberFormat.getInstance();
											numberFormat.setMaximumFractionDigits(5);
											ordersManagerActivity.txv_total
													.setText("¥"
															+ numberFormat.format(
																	ordersManagerActivity.total_all));
											ordersManagerActivity.txv_month
													.setText("¥"
															+ numberFormat.format(
																	ordersManagerActivity.total_month));
											// Removes the header duplicates by id first, then the
											// deleted order. The order is the one bound to this
											// row.
											items = onlyitem(items, rowOrder);
											ordersManagerActivity.count--;
											// The rebuilt list is sorted with the fragment's
											// PinyinComparator and passed through its brunchorder
											// before headers are inserted again.
											Collections.sort(items,
													ordersManagerActivity.new PinyinComparator());
											items = ordersManagerActivity
													.brunchorder(items);
											ArrayList<Order> mOrder = (ArrayList<Order>) items.clone();
											items = new ArrayList<Order>();
											mSeparatorsSet.clear();
											// Headers are inserted only where status differs from
											// the previous order, so this assumes orders of one
											// status are already adjacent.
											for (int i = 0; i < mOrder.size(); i++) {
												if (i == 0) {
													addSeparatorItem(mOrder
															.get(i));
													addItem(mOrder.get(i));

												} else {
													String catalog = mOrder
															.get(i).status;
													String lastCatalog = mOrder
															.get(i - 1).status;
													if (catalog
															.equals(lastCatalog)) {
														addItem(mOrder.get(i));
													} else {
														addSeparatorItem(mOrder
																.get(i));
														addItem(mOrder.get(i));
													}
												}
											}
											// Flags the data as changed at app level, then reports
											// success.
											notifyDataSetChanged();
											((MyApp) activity
													.getApplication())
													.setDataChange(true);
											((MyApp) activity
													.getApplication())
													.showToastMessage(activity
															.getString(R.string.order_delete_success));
										}

										@Override
										public void onError(Object response) {
											((MyApp) activity
													.getApplication())
													.showToastMessage(activity
															.getString(R.string.order_delete_error));
										}
									});
							// The dialog closes as soon as the request is sent, before its result
							// arrives; the listener updates the list later.
							alertMsgDialog.dismiss();
						}
					});
					alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertMsgDialog.dismiss();
						}
					});
					return true;
				}
			});
			
			// Row taps run an empty handler; only the corner view opens the order.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			});
			
			break;
		}
		return rowView;
	}
	/**
	 * Caches the views of an order row.
	 */
	public class ViewHolder {
		public TextView ordername, money_num, name, createtime, good_num, bad_num;
		public ImageView good, bad;
		public View gap;
		Button bAction3,bAction1right;
		public TextView status;
		View order_corner;
		TextView tv_catalog; 
		View tv_sectionView;
	}
	
	/**
	 * Caches the views of a header row.
	 */
	public class ViewHoldercatalog {
		TextView tv_catalog;
		ImageView img_catalog; 
	}
	
	/**
	 * Keeps the first entry for each id in the original order, which also drops header copies,
	 * then removes the given order. For example, [A(header), A, B, C(header), C] becomes [A, B,
	 * C]. The result is a new list.
	 */
	public ArrayList<Order> onlyitem(ArrayList<Order> item,
			Order order) {
		int count = item.size();
		ArrayList<Order> item1 = new ArrayList<Order>();
		for (int i = 0; i < count; i++) {
			if (!ishaveid(item.get(i), item1)) {
				item1.add(item.get(i));
			}
		}
		item1.remove(order);
		return (ArrayList<Order>) item1.clone();
	}
	
	/**
	 * Linear scan comparing ids with equals; true on the first match.
	 */
	private boolean ishaveid(Order item1,
			ArrayList<Order> item) {
		boolean tag = false;
		for (int i = 0; i < item.size(); i++) {
			if (item1.id.equals(item.get(i).id)) {
				tag = true;
				break;
			}
		}
		return tag;
	}
	
	/**
	 * Turns "dateTtime+offset" into "date time" by splitting on "T" and dropping everything after
	 * the first "+". Strings without "T" are returned unchanged.
	 */
	public String StringtimetoStingtime(String createstring) {
		if (createstring.contains("T")) {
			String createString= createstring.split("T")[0];
			String fatl = createstring.split("T")[1].split("[+]")[0];
			createstring = createString + " " + fatl;
		} 
		return createstring;
	}
	/**
	 * Filters the deduplicated orders by whether order_title contains st, skipping any order whose
	 * check throws. A null or empty query leaves the result empty and hides the list. Headers are
	 * rebuilt, and the list is shown only when matches remain.
	 */
	public void  getSame(ArrayList<Order> father,String st,SwipeListView lv_customers) {
		ArrayList<Order> son = new ArrayList<Order>();
		ArrayList<Order> faList = new ArrayList<Order>();
		faList = onlyitem(father,null);
		if(st != null && ! "".equals(st)){
			for (Order vo : faList) {
				try {
					if (vo.order_title.contains(st)) {
						son.add(vo);
					}
				} catch (Exception e) {
				}
			}
		}else{
			lv_customers.setVisibility(View.GONE);
		}
		
		items = son;
		ArrayList<Order> mOrder = (ArrayList<Order>) items.clone();
		items = new ArrayList<Order>();
		mSeparatorsSet.clear();
		for (int i = 0; i < mOrder.size(); i++) {
			if (i == 0) {
				addSeparatorItem(mOrder
						.get(i));
				addItem(mOrder.get(i));

			} else {
				String catalog = mOrder
						.get(i).status;
				String lastCatalog = mOrder
						.get(i - 1).status;
				if (catalog
						.equals(lastCatalog)) {
					addItem(mOrder.get(i));
				} else {
					addSeparatorItem(mOrder
							.get(i));
					addItem(mOrder.get(i));
				}
			}
		}
		if(this.items != null&&!this.items.isEmpty()){
			lv_customers.setVisibility(View.VISIBLE);
			
		}else{lv_customers.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents with the deduplicated orders and rebuilds headers. Statuses 0, 2, 0
	 * give three headers, because only adjacent orders with the same status share one.
	 */
	public void setmObjects(ArrayList<Order> father){
		ArrayList<Order> son = new ArrayList<Order>();
		ArrayList<Order> faList = new ArrayList<Order>();
		
		faList = onlyitem(father,null);
			for (Order vo : faList) {

					son.add(vo);
			}
		
		items = son;
		ArrayList<Order> mOrder = (ArrayList<Order>) items.clone();
		items = new ArrayList<Order>();
		mSeparatorsSet.clear();
		for (int i = 0; i < mOrder.size(); i++) {
			if (i == 0) {
				addSeparatorItem(mOrder
						.get(i));
				addItem(mOrder.get(i));

			} else {
				String catalog = mOrder
						.get(i).status;
				String lastCatalog = mOrder
						.get(i - 1).status;
				if (catalog
						.equals(lastCatalog)) {
					addItem(mOrder.get(i));
				} else {
					addSeparatorItem(mOrder
							.get(i));
					addItem(mOrder.get(i));
				}
			}
		}
		notifyDataSetChanged();
	}
	
}
