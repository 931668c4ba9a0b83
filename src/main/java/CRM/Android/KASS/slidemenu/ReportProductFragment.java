/*
 * Shows a per-product report as a pull-to-refresh list on the shared report_product layout. It
 * caches the views, sets the column captions, wires a pull-down refresh and asks ReportNet for the
 * product report. Each successful response replaces the adapter with a new ReportProductAdapter
 * over the returned Report list, and both success and error hide the loading view and end any
 * running refresh.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.ReportProductAdapter;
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

public class ReportProductFragment extends BaseFragment{
	private PullToRefreshListView lv_report_product;
	private LoadingView loadingView;
	private ReportProductAdapter adapter;
	private TextView tv_name, tv_sum_quantity;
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
		// The action bar is changed only when the activity reports "productReport" as the last
		// pushed screen.
		if (mActivity.getLastPushed() == "productReport") {
			mActivity.hideAllItem();
			mActivity.invalidateOptionsMenu();
			mActionBar.setTitle(R.string.report_product);
		}
	}

	private void findViews() {
		lv_report_product = (PullToRefreshListView) getView().findViewById(
				R.id.lv_report_product);
		loadingView = (LoadingView) getView().findViewById(R.id.inviteloading);

		tv_name =  (TextView)  getView().findViewById(R.id.tv_name);
		tv_sum_quantity =  (TextView)  getView().findViewById(R.id.tv_sum_quantity);
		
		
		// The name and quantity column headers are set here because the layout is shared with the
		// order report.
		tv_name.setText(R.string.product);
		tv_sum_quantity.setText(R.string.report_total1);
	}

	private void initListener() {
		// Refresh is allowed only by pulling down from the top of the list.
		lv_report_product.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_report_product
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The refresh header shows when the list was last updated, in abbreviated
						// date and time form.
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
		reportNet.showProductReport(new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				loadingView.setVisibility(View.GONE);
				ArrayList<Report> list = (ArrayList<Report>) response;
				// Both branches create a new adapter from the response list, so each refresh
				// replaces all rows.
				if (adapter == null) {
					adapter = new ReportProductAdapter(mActivity, list);
					lv_report_product.setAdapter(adapter);
					lv_report_product.onRefreshComplete();
				} else {
					adapter = new ReportProductAdapter(mActivity, list);
					lv_report_product.setAdapter(adapter);
					lv_report_product.onRefreshComplete();
				}

			}

			// Ending the refresh here too keeps a failed pull from leaving the header spinning.
			@Override
			public void onError(Object response) {
				showToast(response.toString());
				loadingView.setVisibility(View.GONE);
				lv_report_product.onRefreshComplete();
			}

		});
	}

}
