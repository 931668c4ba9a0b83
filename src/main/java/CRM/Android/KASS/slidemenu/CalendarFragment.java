/*
 * Shows a paged month calendar and marks each day with its task progress. On every resume it finds
 * the loading view and hooks the pager's card callback. For each card it receives, it adds a
 * day-click handler that opens CalendarOfDayActivity and requests that month's task reports
 * through ReportNet. The reports are reduced to one progress value per date and handed to the
 * card, and the loading view is hidden on either success or error.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.CalendarOfDayActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Report;
import CRM.Android.KASS.net.ReportNet;
import CRM.Android.KASS.views.LoadingView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.wt.calendarcard.CalendarCard;
import com.wt.calendarcard.CalendarCardPager;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.CardPagerAdapter;
import com.wt.calendarcard.OnCellItemClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CalendarFragment extends BaseFragment{
	private static final String TAG = "SampleTimesSquareActivity";
	
	CardPagerAdapter adapter;
	CalendarCard card;
	CalendarCardPager cardPager;
	Calendar today;
	Calendar lastYear;
	
	private LoadingView taskloading;
	
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sample_calendar_picker, null);
        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MobclickAgent.onEvent(mActivity, "TimesSquare");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		init();
		initBar();
	}
	
	 private void initBar(){
		 // Only when the host's last pushed tag is "timesSquareReport" does this hide every item,
		 // set the title and rebuild the menu; otherwise the bar stays as it was.
		 if (mActivity.getLastPushed()=="timesSquareReport"){
        mActivity.hideAllItem();
        mActionBar.setTitle(R.string.times_square);
        mActivity.invalidateOptionsMenu();
		 }
	}
	private void init(){
		taskloading = (LoadingView) mActivity.findViewById(R.id.taskloading);
		taskloading.setVisibility(View.VISIBLE);
		cardPager = (CalendarCardPager) view.findViewById(R.id.calendarCard1);
		
		// The click handler and task load are repeated for each card this callback delivers, and
		// the card field always holds the most recent one.
		cardPager.setCardListener(new CardPagerAdapter.CardListener() {
			@Override
			public void setCardListener(CalendarCard card_) {
				card = card_;
				addListener();
				showTasksBackground(card);
			}
		});
	}

	private void addListener(){
		card.setOnCellItemClick(new OnCellItemClick(){
			@Override
			public void onCellClick(View v, CardGridItem item) {
				
				Intent intent = new Intent(mActivity, CalendarOfDayActivity.class);
				intent.putExtra("CardGridItem", item);
				mActivity.startActivity(intent);
			}
		});
	}
	
	private void showTasksBackground(final CalendarCard card){
		// The request covers day 1 through the month's last day, and day numbers are not
		// zero-padded: for a 30-day month it sends "yyyy-MM-1" and "yyyy-MM-30", with the year and
		// month filled in.
		Calendar calendar = card.getDateDisplay();
		//先获取当月条目
		new ReportNet(mActivity, getAuthToken()).showAllTasksReport(DateFormat.format("yyyy-MM", calendar)+"-1", DateFormat.format("yyyy-MM", calendar)+"-"+calendar.getActualMaximum(Calendar.DAY_OF_MONTH), new RESTListener() {

			@Override
			public void onSuccess(Object response) {
				List<Report> tasks = (ArrayList<Report>)response;
				Map<String, String>  task_progress =new HashMap<String,String>();
				// Each date keeps one value: the first report sets it, and a later report replaces
				// it unless that report is "完成". So [完成, X] ends as X, [X, 完成] stays X, and among
				// several other values the last one wins.
				for (Report task : tasks){
					if (task_progress.get(task.date)!=null){
						// an unfinished task on the same day takes precedence
						if (!"完成".equals(task.task_progress)){
							task_progress.put(task.date, task.task_progress);
						}
					}else {
						task_progress.put(task.date, task.task_progress);
					}
				}
				card.setTasks(task_progress);
				card.notifyChanges();
				taskloading.setVisibility(View.GONE);
			}

			@Override
			public void onError(Object response) {
				// On failure the loading view is hidden and a short toast is shown, and the card
				// gets no new task data.
				taskloading.setVisibility(View.GONE);
				Toast.makeText(mActivity, "加载任务失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
