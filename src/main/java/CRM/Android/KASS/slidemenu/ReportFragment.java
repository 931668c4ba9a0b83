/*
 * Requests per-status order counts through ReportNet, sums them into a total and fills a fixed
 * grid of text views with each status's count and its integer share of that total. Statuses 0 to 4
 * get a count and a percentage. Status 4 also fills the finished count, and 5 and 6 fill the after
 * and lost counts. Status codes listed in the app's "order" category config but missing from the
 * response are reset to zero afterwards. findViews must run before any response arrives, since the
 * callback writes straight into the cached views.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.ReportNet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportFragment extends BaseFragment{

	/**
	 * Left views show a status's percentage of the total and right views show its raw count; the
	 * three named counts mirror statuses 4, 5 and 6.
	 */
	private TextView txt_report_total, txt_report_left_0, txt_report_left_1,
			txt_report_left_2, txt_report_left_3, txt_report_left_4;
	private TextView txt_report_right_count_0, txt_report_right_count_1,
			txt_report_right_count_2, txt_report_right_count_3,
			txt_report_right_count_4, txt_report_finish_count,
			txt_report_after_count, txt_report_lost_count;
	MobileHeader mobileHeader;
	public ReportFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Sends an "AnalysticPage" event to Umeng analytics before the screen is filled.
		MobclickAgent.onEvent(mActivity, "AnalysticPage"); 

		// Views are looked up before the request is sent so the response callback never writes to
		// unset fields; on first display onResume also calls getReport, so two requests go out.
		findViews();
		getReport();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		initBar();
		getReport();
	}

	/**
	 * The action bar is retitled and its menu items hidden only when the activity reports "report"
	 * as the last pushed screen.
	 */
	private void initBar() {
		if (mActivity.getLastPushed()=="report") {
			mActivity.hideAllItem();
			mActivity.invalidateOptionsMenu();
			mActionBar.setTitle(R.string.report);
		}
	}

	private void findViews() {
		txt_report_total = (TextView) getView().findViewById(R.id.report_total);
		txt_report_left_0 = (TextView) getView().findViewById(
				R.id.report_left_0);
		txt_report_left_1 = (TextView) getView().findViewById(
				R.id.report_left_1);
		txt_report_left_2 = (TextView) getView().findViewById(
				R.id.report_left_2);
		txt_report_left_3 = (TextView) getView().findViewById(
				R.id.report_left_3);
		txt_report_left_4 = (TextView) getView().findViewById(
				R.id.report_left_4);
		txt_report_right_count_0 = (TextView) getView().findViewById(
				R.id.report_right_count_0);
		txt_report_right_count_1 = (TextView) getView().findViewById(
				R.id.report_right_count_1);
		txt_report_right_count_2 = (TextView) getView().findViewById(
				R.id.report_right_count_2);
		txt_report_right_count_3 = (TextView) getView().findViewById(
				R.id.report_right_count_3);
		txt_report_right_count_4 = (TextView) getView().findViewById(
				R.id.report_right_count_4);
		txt_report_finish_count = (TextView) getView().findViewById(
				R.id.report_finish_count);
		txt_report_after_count = (TextView) getView().findViewById(
				R.id.report_after_count);
		txt_report_lost_count = (TextView) getView().findViewById(
				R.id.report_lost_count);
	}

	private void getReport() {
		ReportNet reportNet = new ReportNet(mActivity,
				((MyApp) (mActivity.getApplication())).getAuthToken());
		reportNet.queryOrders(new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				Log.i("ReportActivity", "queryOrders-response:"
						+ response.toString());
				// The response is cast without a check, and every value is unboxed when summed, so
				// the map is taken to hold status-code strings mapped to non-null counts.
				Map<String, Integer> report = (Map<String, Integer>) response;
				Set<String> keys = report.keySet();
				Collection<Integer> values = report.values();
				int count = 0;
				for (int i  : values) {
					count += i;
				}

				txt_report_total.setText(count + "");
				Iterator<String> it = keys.iterator();
				Log.i("ReportActivity", "queryOrders-keys:" + it.toString());
				// Builds the set of every configured status code; Integer.parseInt throws
				// NumberFormatException for a config_key that is not a decimal integer. Codes are
				// struck off as the response mentions them, leaving only those that need a zero.
				List<Config> configs = ((MyApp) (mActivity.getApplication()))
						.getCategoryConfig("order");
				
				Set<Integer> set = new HashSet<Integer>();
				for (Config c : configs) {
					set.add(Integer.parseInt(c.config_key));
				}
				while (it.hasNext()) {
					String key = it.next();
					if ("0".equals(key)) {
						txt_report_right_count_0.setText(String.valueOf(report
								.get(key)) + "");
						// Integer division truncates: counts 3 and 1 out of a total of 4 read 75%
						// and 25%, and 1 out of 3 reads 33%. The count == 0 test avoids dividing
						// by zero when every count is zero.
						txt_report_left_0.setText((count == 0 ? 0 : report.get(key) * 100 / count)
						+ "%");
						set.remove(0);
					} 
					if ("1".equals(key)) {
						txt_report_right_count_1.setText(String.valueOf(report
								.get(key)) + "");
						txt_report_left_1.setText((count == 0 ? 0 : report.get(key) * 100 / count)
								+ "%");
						set.remove(1);
					}if ("2".equals(key)) {
						txt_report_right_count_2.setText(String.valueOf(report
								.get(key)) + "");
						txt_report_left_2.setText((count == 0 ? 0 : report.get(key) * 100 / count)
								+ "%");
						set.remove(2);
					}if ("3".equals(key)) {
						txt_report_right_count_3.setText(String.valueOf(report
								.get(key)) + "");
						txt_report_left_3.setText((count == 0 ? 0 : report.get(key) * 100 / count)
								+ "%");
						set.remove(3);
					}
					if ("4".equals(key)) {
						txt_report_right_count_4.setText(String.valueOf(report
								.get(key)) + "");
						txt_report_left_4.setText((count == 0 ? 0 : report.get(key) * 100 / count)
								+ "%");
						set.remove(4);
					}
					// Status 4 is checked a second time so the same value also fills the finished
					// count.
					if ("4".equals(key)) {
						txt_report_finish_count.setText(String.valueOf(report
								.get(key)) + "");
						set.remove(4);
					}
					if ("5".equals(key)) {
						txt_report_after_count.setText(String.valueOf(report
								.get(key)) + "");
						set.remove(5);
					}
					if ("6".equals(key)) {
						txt_report_lost_count.setText(String.valueOf(report
								.get(key)) + "");
						set.remove(6);
					}
				}
				
				// Any configured code the server did not return is shown as zero, so numbers from
				// an earlier refresh are cleared. Codes outside 0 to 6 fall to default and are
				// ignored, and codes neither returned nor configured keep whatever text they had.
				for (int i : set) {
					switch (i) {
					case 0:
						txt_report_right_count_0.setText(0 + "");
						txt_report_left_0.setText(0 + "%");
						break;
					case 1:
						txt_report_right_count_1.setText(0 + "");
						txt_report_left_1.setText(0 + "%");
						break;
					case 2:
						txt_report_right_count_2.setText(0 + "");
						txt_report_left_2.setText(0 + "%");
						break;
					case 3:
						txt_report_right_count_3.setText(0 + "");
						txt_report_left_3.setText(0 + "%");
						break;
					case 4:
						txt_report_right_count_4.setText(0 + "");
						txt_report_left_4.setText(0 + "%");
						txt_report_finish_count.setText(0 + "");
						break;
					case 5:
						txt_report_after_count.setText(0 + "");
						break;
					case 6:
						txt_report_lost_count.setText(0 + "");
						break;

					default:
						break;
					}
				}
			
			}

			// Shows the error text as a toast and leaves every view unchanged.
			@Override
			public void onError(Object response) {
				((MyApp) (mActivity.getApplication())).showToastMessage(response
						.toString());
			}
		});
	}
}
