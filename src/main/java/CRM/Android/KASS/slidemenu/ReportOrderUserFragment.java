/*
 * Lists one user's orders, taken from the "userID" argument, in a swipe list grouped by status.
 * The fragment needs that argument before onActivityCreated, where it fetches the orders through
 * ReportNet. Each response is sorted with PinyinComparator and walked in order, and a separator
 * row is added whenever the status changes; then the adapter is refreshed or created. The action
 * bar's home button and the back press both pop this fragment.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.ReportOrderUserAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.ReportNet;
import CRM.Android.KASS.views.LoadingView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fortysevendeg.swipelistview1.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview1.SwipeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ReportOrderUserFragment extends BaseFragment {
	private SwipeListView lv_report_product;
	private LoadingView loadingView;
	private ReportOrderUserAdapter adapter;
	private String UserID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_order_userproduct,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getArguments() must be non-null here, so the creator has to pass a Bundle; a missing
		// "userID" key leaves UserID null.
		UserID = getArguments().getString("userID");
		findViews();
		initListener();
		buildorderuserList();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initBar();
	}

	@SuppressLint("NewApi")
	private void initBar() {
		// When this is the last pushed screen, the home button is rebound to onBackPressed so it
		// pops this fragment like the back key.
		if (mActivity.getLastPushed() == "orderUserReport") {
			mActivity.hideAllItem();
			mActivity.setHomeSelected(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					onBackPressed();			
				}
			});
			mActionBar.setTitle(R.string.order);
			mActivity.invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Pops with an empty Bundle, then returns true to report the back press as handled.
		mActivity.popFragments(new Bundle());
		return true;
	}

	private void findViews() {
		lv_report_product = (SwipeListView) getView().findViewById(
				R.id.lv_report_product);
		loadingView = (LoadingView) getView().findViewById(R.id.inviteloading);

	}

	private void initListener() {
		// Zero animation time makes swipe open and close instant; scrolling stays unlocked during
		// refresh, and a pull reloads the orders.
		lv_report_product.setAnimationTime(0);
		lv_report_product.setLockScrollWhileRefreshing(false);
		lv_report_product.setOnRefreshListener(new SwipeListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				buildorderuserList();
			}
		});
		// Every swipe callback is a no-op, so swiping items triggers no action from this fragment.
		lv_report_product
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onOpened(int position, boolean toRight) {
					}

					@Override
					public void onClosed(int position, boolean fromRight) {

					}

					@Override
					public void onListChanged() {
					}

					@Override
					public void onMove(int position, float x) {
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {

					}

					@Override
					public void onStartClose(int position, boolean right) {

					}

					@Override
					public void onClickFrontView(int position) {

					}

					@Override
					public void onClickBackView(int position) {

					}

					@Override
					public void onClickBackViewright(int position) {

					}

					@Override
					public void onDismiss(int[] reverseSortedPositions,
							int[] reverseSorteStatus) {

					}
				});
	}

	public void buildorderuserList() {
		ReportNet reportNet = new ReportNet(mActivity, getAuthToken());
		reportNet.showOrderUserReport(UserID, new RESTListener() {

			@Override
			public void onSuccess(Object response) {
				loadingView.setVisibility(View.GONE);
				ArrayList<Order> list = (ArrayList<Order>) response;
				if (adapter != null) {
					// Sorting first puts equal statuses next to each other, so one separator per
					// status is enough. Example: statuses B, A, B sort to A, B, B and become
					// separator A, order A, separator B, order B, order B.
					Collections.sort(list, new PinyinComparator());
					// Items and separator positions are reset so a refresh does not append to the
					// rows from the previous response.
					adapter.items = new ArrayList<Order>();
					adapter.mSeparatorsSet.clear();
					for (int i = 0; i < list.size(); i++) {
						if (i == 0) {
							adapter.addSeparatorItem(list.get(i));
							adapter.addItem(list.get(i));
						} else {
							// 与上一条订单状态不同时，先添加分隔项
							String catalog = list.get(i).status;
							String lastCatalog = list.get(i - 1).status;
							if (TextUtils.equals(catalog, lastCatalog)) {
								adapter.addItem(list.get(i));
							} else {
								adapter.addSeparatorItem(list.get(i));
								adapter.addItem(list.get(i));
							}
						}

					}
					// The existing adapter is kept and told its data changed instead of being
					// reattached.
					adapter.notifyDataSetChanged();
					lv_report_product.onRefreshComplete();
				} else {
					// On the first response the adapter is built with this fragment, then filled
					// by the same sorting and grouping steps before it is set on the list.
					adapter = new ReportOrderUserAdapter(mActivity, list,
							ReportOrderUserFragment.this);
					Collections.sort(list, new PinyinComparator());
					adapter.items = new ArrayList<Order>();
					adapter.mSeparatorsSet.clear();
					for (int i = 0; i < list.size(); i++) {
						if (i == 0) {
							adapter.addSeparatorItem(list.get(i));
							adapter.addItem(list.get(i));
						} else {
							// 与上一条订单状态不同时，先添加分隔项
							String catalog = list.get(i).status;
							String lastCatalog = list.get(i - 1).status;
							if (TextUtils.equals(catalog, lastCatalog)) {
								adapter.addItem(list.get(i));
							} else {
								adapter.addSeparatorItem(list.get(i));
								adapter.addItem(list.get(i));
							}
						}

					}
					lv_report_product.setAdapter(adapter);
					lv_report_product.onRefreshComplete();
				}

			}

			@Override
			public void onError(Object response) {
				showToast(response.toString());
				loadingView.setVisibility(View.GONE);
				lv_report_product.onRefreshComplete();
			}

		});
	}

	/**
	 * Orders status strings with String.compareTo. Orders with a null status sort after all
	 * others and compare equal to each other.
	 */
	public class PinyinComparator implements Comparator<Order> {
		@Override
		public int compare(Order o1, Order o2) {
			// Example: "A" against "B" returns a negative number, and "B" against null returns -1,
			// putting the order with a null status last.
			String py1 = o1.status;
			String py2 = o2.status;
			if (py1 != null && py2 != null)
				return py1.compareTo(py2);
			else if (py1 == null && py2 == null)
				return 0;
			else
				return py1 == null ? 1 : -1;
		}
	}
}
