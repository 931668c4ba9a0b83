/*
 * Feeds a pinned-section SwipeListView with a flat list of Order objects in which some positions
 * are section headers and the rest are order rows. addSeparatorItem records a header's index in
 * mSeparatorsSet; getItemViewType maps those indexes to type 0 and all others to type 1. getView
 * inflates a different layout for each type. Status codes on headers and rows become labels by
 * indexing orderStrings, built from the app's order config values. getSame swaps items for a
 * title-filtered list and clears the header set, so filtered results contain only order rows.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.slidemenu.ReportOrderUserFragment;
import CRM.Android.KASS.util.CommonValue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview1.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ReportOrderUserAdapter extends
		BaseAdapter implements SwipeListView.PinnedSectionListAdapter {
	/**
	 * The constructor sets itemscopy to the same list object as items, so it is an alias, not a
	 * snapshot; setitems, setmObjects and getSame rebind only items.
	 */
	public ArrayList<Order> items = new ArrayList<Order>();
	public ArrayList<Order> itemscopy = new ArrayList<Order>();
	protected final Activity activity;
	private int[] images = { R.drawable.order_status0,
			R.drawable.order_status1, R.drawable.order_status2,
			R.drawable.order_status3, R.drawable.order_status4,
			R.drawable.order_status5, R.drawable.order_status6 };
	private final static int TYPE_MAX_COUNT = 2;

	/**
	 * Indexes into items that are headers; they stay correct only while items grows through
	 * addItem and addSeparatorItem, since other changes shift positions without updating this set.
	 */
	public TreeSet mSeparatorsSet = new TreeSet();
	private int layoutId;

	List<Config> configs;

	ReportOrderUserFragment ordersManagerActivity;
	public static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_ITEM = 1;
	public String[] orderStrings;

	public ReportOrderUserAdapter(final Activity _activity,
			final ArrayList<Order> _orders,
			ReportOrderUserFragment _ordersManagerActivity) {
		this.activity = _activity;
		configs = ((MyApp) activity.getApplication())
				.getCategoryConfig("order");
		this.items = _orders;

		itemscopy = items;

		this.layoutId = R.layout.ordersmanagerlabletest;
		this.ordersManagerActivity = _ordersManagerActivity;
		// orderStrings follows config order, so status n maps to the n-th config value; a null
		// config leaves orderStrings null, and getView retries the load for headers.
		List<Config> configs = ((MyApp) activity.getApplication())
				.getCategoryConfig("order");
		if (configs != null) {
			orderStrings = new String[configs.size()];
			for (int i = 0; i < configs.size(); i++) {
				orderStrings[i] = configs.get(i).config_value;
			}
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) { // 控制是否需要绘制成分组

		// Type 0 rows (TYPE_SEPARATOR) are the ones the list pins as section headers.
		return viewType == 0;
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

	public void setitems(ArrayList<Order> items) {
		this.items = items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(final Order item) {
		items.add(item);

	}

	public void addSeparatorItem(final Order item) {
		items.add(item);

		// Appends, then records the new last index, e.g. on a four-item list the header lands at
		// and stores index 4.
		mSeparatorsSet.add(items.size() - 1);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1), so the list
		// recycles headers and order rows separately.
		return TYPE_MAX_COUNT;
	}

	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final ViewHolder view;
		// Casting a recycled tag to this type's holder relies on the list offering only
		// convertViews of the same view type, as set up by getViewTypeCount and getItemViewType.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_SEPARATOR:
			ViewHoldercatalog catalogView = new ViewHoldercatalog();
			if (convertView == null) {

				LayoutInflater inflater = activity.getLayoutInflater();
				catalogView = new ViewHoldercatalog();
				rowView = inflater.inflate(
						R.layout.ordersmanagerlabletestcatalog, null);
				if (catalogView.tv_catalog == null) {

				}

				catalogView.tv_catalog = (TextView) rowView
						.findViewById(R.id.tv_catalog);
				catalogView.img_catalog = (ImageView) rowView
						.findViewById(R.id.catalognum);

				rowView.setTag(catalogView);
			} else {
				catalogView = (ViewHoldercatalog) rowView.getTag();
			}

			Order catalogOrder = getItem(position);

			// Lazily builds the labels when the constructor found no order config.
			if (orderStrings == null) {
				List<Config> configs = ((MyApp) activity.getApplication())
						.getCategoryConfig("order");
				if (configs != null) {
					orderStrings = new String[configs.size()];

					for (int i = 0; i < configs.size(); i++) {
						orderStrings[i] = configs.get(i).config_value;
					}
				}
			}

			if (catalogView.tv_catalog != null) {
				catalogView.tv_catalog.setText("");
				// A null or -1 status leaves the header label blank; otherwise the numeric status
				// indexes both orderStrings and CommonValue.swipedrawablecolor, e.g. status 2
				// shows the third config value and the third drawable.
				if (catalogOrder.status != null
						&& !catalogOrder.status.equals("-1")) {
					if (orderStrings != null && orderStrings.length != 0) {

						catalogView.tv_catalog.setText(orderStrings[Integer
								.parseInt(catalogOrder.status)]);
						catalogView.img_catalog
								.setImageResource(CommonValue.swipedrawablecolor[Integer
										.parseInt(catalogOrder.status)]);
					}
				}
			}

			break;

		case TYPE_ITEM:
			final ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {

				LayoutInflater inflater = activity.getLayoutInflater();
				view = new ViewHolder();
				rowView = inflater.inflate(layoutId, null);

				// configure view holder
				view.ordername = (TextView) rowView
						.findViewById(R.id.order_name);
				view.money_num = (TextView) rowView
						.findViewById(R.id.order_money_num);
				view.createtime = (TextView) rowView
						.findViewById(R.id.order_txv_createtime);
				view.name = (TextView) rowView.findViewById(R.id.order_txv_name);
				view.good_num = (TextView) rowView
						.findViewById(R.id.order_good_num);
				view.bad_num = (TextView) rowView
						.findViewById(R.id.order_bad_num);
				view.order_arrow = (ImageView) rowView
						.findViewById(R.id.order_arrow);
				view.status = (TextView) rowView.findViewById(R.id.ImageSwitcher);
				view.good = (ImageView) rowView.findViewById(R.id.order_good);
				view.bad = (ImageView) rowView.findViewById(R.id.order_bad);
				view.gap = rowView.findViewById(R.id.listviewgap);
				view.bAction3 = (Button) rowView
						.findViewById(R.id.example_row_b_action_3);
				view.bAction1right = (Button) rowView
						.findViewById(R.id.example_row_b_action_right_1);
				view.tv_sectionView = rowView.findViewById(R.id.tv_section);
				view.order_corner = rowView.findViewById(R.id.order_corner);
				view.order_arrow.setVisibility(View.GONE);
				// save the view holder in tag
				rowView.setTag(view);

			} else {
				view = (ViewHolder) rowView.getTag();
			}

			final Order order = getItem(position);

			// parent is cast to SwipeListView, so this adapter works only inside one; recycle gets
			// the row and its position before the contents are rebound.
			SwipeListView swipeParent = (SwipeListView) parent;

			swipeParent.recycle(rowView, position);
			// The label is cleared first so a reused row never shows a previous order's status; a
			// null, "null" or -1 status leaves it blank.
			view.status.setText("");
			if (order.status != null && !"null".equals(order.status)) {
				if (!order.status.equals("-1")) {
					if (orderStrings != null && orderStrings.length != 0)
						view.status.setText(orderStrings[Integer
								.parseInt(order.status)]);

				}
			}

			view.order_corner
					.setBackgroundResource(R.drawable.bg);
			view.ordername.setText(order.order_title.toString());
			view.money_num.setText(String.valueOf(order.price));

			final String createTime = order.order_created;

			view.createtime.setText(StringtimetoStingtime(createTime));

			view.name.setText(order.getFirstname() + order.getLastname());

			final List<UserInfo> list = order.getUp();
			final List<UserInfo> downList = order.getDown();

			// Thumb icons and counts are hidden for every status; only status 4 also fills the
			// counts from the up and down lists, writing 0 when a list is null.
			if (!"4".equals(order.status)) {
				view.good.setVisibility(View.GONE);
				view.good_num.setVisibility(View.GONE);
			} else {
				view.good.setVisibility(View.GONE);
				view.good_num.setVisibility(View.GONE);
				if (list != null) {
					view.good_num.setText(new StringBuilder(
							String.valueOf(list.size())).toString());
				} else {
					view.good_num.setText("0");
				}
			}

			if (!"4".equals(order.status)) {
				view.bad.setVisibility(View.GONE);
				view.bad_num.setVisibility(View.GONE);
			} else {
				view.bad.setVisibility(View.GONE);
				view.bad_num.setVisibility(View.GONE);
				if (downList != null) {
					view.bad_num.setText(new StringBuilder(
							String.valueOf(downList.size())).toString());
				} else {
					view.bad_num.setText("0");
				}
			}

			// The gap view shows only under the last row, which in a one-item list is that single
			// row.
			if (getCount() == 1) {
				view.gap.setVisibility(View.VISIBLE);
			} else if (position == getCount() - 1) {
				view.gap.setVisibility(View.VISIBLE);
			} else {
				view.gap.setVisibility(View.GONE);
			}

			
			view.order_corner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					
				}
			});

			// Returning true marks the long press on order_corner as handled, so no further
			// long-click handling runs for it.
			view.order_corner.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					
					return true;
				}
			});

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					
				}
			});

			break;

		default:

			break;

		}
		return rowView;
	}

	/**
	 * Keeps the entries of item whose index is not in mSeparatorsSet, which indexes items, so both
	 * lists must share positions. Then removes the first entry equal to order via equals and
	 * returns a shallow ArrayList copy.
	 */
	public ArrayList<Order> onlyitem(ArrayList<Order> item, Order order) {
		int count = item.size();
		ArrayList<Order> filtered = new ArrayList<Order>();
		for (int i = 0; i < count; i++) {
			if (getItemViewType(i) != 0) {
				filtered.add(item.get(i));
			}
		}

		filtered.remove(order);

		return (ArrayList<Order>) filtered.clone();

	}

	public class ViewHolder {

		public TextView ordername;
		public TextView money_num;
		public TextView createtime;
		public TextView name;
		public TextView good_num;
		public TextView bad_num;
		public ImageView good;
		public ImageView bad;
		public View gap;
		public ImageView order_arrow;
		public TextView status;
		Button bAction3;

		TextView tv_catalog;

		Button bAction1right;
		View tv_sectionView;

		View order_corner;

	}

	public class ViewHoldercatalog {

		TextView tv_catalog;
		ImageView img_catalog;

	}

	/**
	 * Splits on T and keeps the part before the first +, so YYYY-MM-DDThh:mm:ss+zz:zz becomes
	 * YYYY-MM-DD hh:mm:ss; a string without T is returned unchanged.
	 */
	public String StringtimetoStingtime(String s) {
		if (s.contains("T")) {
			String time1 = s.split("T")[0];
			String time2 = s.split("T")[1];
			String time3 = time2.split("[+]")[0];
			s = time1 + " " + time3;
		}
		return s;
	}

	/**
	 * Replaces the data with the orders whose titles contain st, shown without separators. An empty
	 * or null query clears the list and hides the view, and an order whose title check throws is
	 * skipped.
	 */
	public void getSame(ArrayList<Order> father, String st,
			SwipeListView lv_customers) {
		ArrayList<Order> itemss = new ArrayList<Order>();

		if (st == null || "".equals(st)) {

			lv_customers.setVisibility(View.GONE);
		} else {
			itemss.clear();
			for (Order data : father) {
				try {

					if (data.order_title.contains(st)) {
						itemss.add(data);
					}

				} catch (Exception e) {

				}
			}

		}
		items = itemss;
		// Header indexes referred to the previous list; left in place, they would make matching
		// orders at those positions render as headers.
		mSeparatorsSet.clear();

		if (items != null && !items.isEmpty()) {
			lv_customers.setVisibility(View.VISIBLE);

		} else {
			lv_customers.setVisibility(View.GONE);

		}

		notifyDataSetChanged();
	}

	/**
	 * Replaces items without touching mSeparatorsSet or calling notifyDataSetChanged, so the
	 * caller has to keep header indexes consistent and refresh the list.
	 */
	public void setmObjects(ArrayList<Order> father) {

		items = father;
	}

}
