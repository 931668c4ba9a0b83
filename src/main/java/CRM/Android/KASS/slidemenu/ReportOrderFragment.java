/*
 * Shows an order report as a pull-to-refresh list. After the view is created it caches the views,
 * labels the summary header, wires a pull-down refresh and requests the report through ReportNet.
 * Each successful response replaces the list's adapter with a new ReportOrderAdapter over the
 * returned Report list. Success and error both hide the loading view and end any running refresh.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.ReportOrderAdapter;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Report;
import CRM.Android.KASS.net.ReportNet;
import CRM.Android.KASS.views.LoadingView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ReportOrderFragment extends BaseFragment{
	private PullToRefreshListView lv_report_product;
	private LoadingView loadingView;
	private TextView tv_sum_quantity, tv_sum_price;
	private ReportOrderAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.report_product, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MobclickAgent.onEvent(mActivity, "AnalysticPage"); 
		findViews();
		initListener();
		buildProductList();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initBar();
	}

	@SuppressLint("NewApi")
	private void initBar() {
		// The action bar is changed only when the activity says "orderReport" was the last screen
		// pushed.
		if (mActivity.getLastPushed()=="orderReport") {
			mActivity.hideAllItem();
			mActivity.invalidateOptionsMenu();
			mActionBar.setTitle(R.string.report_order);
		}
	}

	private void findViews() {
		lv_report_product = (PullToRefreshListView) getView().findViewById(
				R.id.lv_report_product);
		loadingView = (LoadingView) getView().findViewById(R.id.inviteloading);
		
		tv_sum_quantity =  (TextView)  getView().findViewById(R.id.tv_sum_quantity);
		tv_sum_price =  (TextView)  getView().findViewById(R.id.tv_sum_price);
		
		// The shared report_product layout is relabelled here with the totals captions used by
		// this report.
		tv_sum_quantity.setText(R.string.report_total1);
		tv_sum_price.setText(R.string.report_total_order);
	}

	private void initListener() {
		// PULL_FROM_START allows refreshing only by pulling down from the top of the list.
		lv_report_product.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_report_product
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time in abbreviated
						// form before reloading.
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						buildProductList();
					}
				});

	}

	public void buildProductList() {
		ReportNet reportNet = new ReportNet(mActivity, getAuthToken());
		reportNet.showOrderReport(new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				loadingView.setVisibility(View.GONE);
				ArrayList<Report> list = (ArrayList<Report>) response;
				// Both branches build a fresh adapter from the response list and attach it, so no
				// earlier rows are kept between refreshes.
				if (adapter == null) {
					adapter = new ReportOrderAdapter(mActivity, list);
					lv_report_product.setAdapter(adapter);
					lv_report_product.onRefreshComplete();
				} else {
					adapter = new ReportOrderAdapter(mActivity, list);
					lv_report_product.setAdapter(adapter);
					lv_report_product.onRefreshComplete();
				}

			}

			// onRefreshComplete is called here too so a failed pull does not leave the refresh
			// header spinning.
			@Override
			public void onError(Object response) {
				showToast(response.toString());
				loadingView.setVisibility(View.GONE);
				lv_report_product.onRefreshComplete();
			}

		});
	}
}
