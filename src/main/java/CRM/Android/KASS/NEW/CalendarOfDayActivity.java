/*
 * Shows one day's tasks grouped by start hour and lets a date slider switch the day. onCreate
 * reads the starting day from the "CardGridItem" extra, loads that day through init, and hands the
 * slider a listener that calls init again on each change. init asks ReportNet for the day's tasks
 * and, on success, rebuilds groups (sorted hour labels) and childs (one task list per label)
 * together. The child-click listener reads childs by the same indices to open tasksOfDayActivity
 * for the tapped task.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CalendarOfDayAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.ReportNet;
import CRM.Android.KASS.views.LoadingView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.wt.calendarcard.CardGridItem;

import dev.dworks.widgets.dateslider.PickerDialogFragment;
import dev.dworks.widgets.dateslider.SliderContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarOfDayActivity extends BaseActivity{
	String[] groups;
	List<List<Task>> childs;
	ArrayList<Task> tasks;
	private CardGridItem card;
	private ExpandableListView lv_tasks;
	private CalendarOfDayAdapter timesSquareAdapter;
	private String toDay;
	Date date;
	private LoadingView loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.times_square);
		loadingView = (LoadingView)findViewById(R.id.orderloading);

		// The intent must carry a CardGridItem under "CardGridItem"; if it does not, card is null
		// and the next line throws a NullPointerException.
		card = (CardGridItem) getIntent().getSerializableExtra("CardGridItem");
		Calendar mInitialTime = card.getDate();

		Calendar minTime = null;
		Calendar maxTime = null;
		int minuteInterval = 1;
		PickerDialogFragment fragment = PickerDialogFragment.newInstance(R.layout.defaultdateslider, R.style.PickersDialogFragment_Light,
				mInitialTime, minTime, maxTime, minuteInterval);
		fragment.setmScrollCalendarListener(new PickerDialogFragment.OnScrollCalendarListener() {
			
			@Override
			public void onTimeChange(Calendar time) {
				// Only a non-null time triggers a reload. The loading view is shown here and
				// hidden again by whichever callback init's request ends with.
				if(time!=null){
					loadingView.setVisibility(View.VISIBLE);
					init(time);
				}
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.dateslider, fragment);
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		// commitAllowingStateLoss lets the transaction commit even after the activity state has
		// been saved, at the cost of the change possibly being lost if that state is later
		// restored.
		transaction.commitAllowingStateLoss();
		
		lv_tasks = (ExpandableListView)findViewById(R.id.lv_tasks);
		lv_tasks.setDividerHeight(0);
		// The first load does not show the loading view, unlike later slider changes.
		init(card.getDate());
		ViewTreeObserver vto = lv_tasks.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{ 
			@SuppressWarnings("deprecation")
			@Override 
			public void onGlobalLayout() { 
				// The list's size is known only after layout, so the indicator position is
				// recomputed on each layout pass. For example, with left 0 and width 720 the
				// bounds are 660 to 700.
				lv_tasks.setIndicatorBounds(lv_tasks.getRight()-60, lv_tasks.getWidth()-20); 
			} 
		});
		initBar();

		lv_tasks.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(CalendarOfDayActivity.this, tasksOfDayActivity.class);
				// groupPosition and childPosition index childs, which onSuccess builds in the same
				// order as the sorted groups. Tapping therefore maps back to the task shown at
				// that row.
				intent.putExtra("userId", childs.get(groupPosition).get(childPosition).userId);
				intent.putExtra("user_name", childs.get(groupPosition).get(childPosition).getUser_name());
				intent.putExtra("taskid", childs.get(groupPosition).get(childPosition).id);
				startActivity(intent);
				return false;
			}
		});

		lv_tasks.setGroupIndicator(getResources().getDrawable(R.drawable.indicator_group));

	}



	/**
	 * Replaces childs only when the request returns, so one day's results never mix with another's.
	 */
	private void init(Calendar card) {
		date = card.getTime();
		// Year is offset by 1900 and month by 1, with no zero padding. The third month's fifth day
		// gives "-3-5" after the year.
		toDay = String.valueOf(date.getYear() + 1900) +"-"+ String.valueOf(date.getMonth() + 1) +"-"+date.getDate();
		ReportNet net = new ReportNet(this,getAuthToken());
		net.showOneDayTasksReport(toDay, 
				new RESTListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response) {
				loadingView.setVisibility(View.GONE);
				// The response is cast without a check. Anything other than a list of Task fails
				// here, inside the callback.
				tasks = (ArrayList<Task>) response;
				List<List<Task>> dayChilds = new ArrayList<List<Task>>();

				// group the tasks by the hour of their start time
				Map<String,List<Task>> map = new HashMap<String,List<Task>>();
				for(Task ts:tasks){

					if(map.get(filterTime(ts.start_time)) == null){
						List<Task> task = new ArrayList<Task>();
						task.add(ts);
						map.put(filterTime(ts.start_time), task);
					}else{
						List<Task> task = map.get(filterTime(ts.start_time));
						task.add(ts);
						map.put(filterTime(ts.start_time), task);
					}
				}
				Set<String> keys = map.keySet();
				groups = keys.toArray(new String[keys.size()]);
				// This sort compares strings, so it orders by hour only while all labels have the
				// same digit count. For example, "09:00" sorts before "14:00", but "9:00" would
				// sort after "14:00".
				Arrays.sort(groups);
				for(int i=0 ;i < groups.length;i++){
					String g = groups[i];
					List<Task> childtask = map.get(g);

					// The tasks are copied into a new list per label, in the order of groups. This
					// keeps childs.get(i) matching groups[i] for the adapter and the click
					// listener.
					List<Task> child = new ArrayList<Task>();
					for(Task tk : childtask){
						child.add(tk);
					}

					dayChilds.add(child);
				}

				childs = dayChilds;
				// A new adapter is created on every success instead of updating the old one, so
				// the list always reflects only the latest day requested.
				timesSquareAdapter = new CalendarOfDayAdapter(groups, childs, CalendarOfDayActivity.this);

				lv_tasks.setAdapter(timesSquareAdapter);
			}

			@Override
			public void onError(Object response) {
				loadingView.setVisibility(View.GONE);
				// On error the previous day's groups and childs stay bound to the list.
				showToast(response.toString());
			}
		});
	}

	private  void initBar(){
		hideAllItem();
		actionBar.setTitle(" ");
		setHomeSelected(
				new MethodBuilder(){
					@Override
					public void startMethod() {
						CalendarOfDayActivity.this.finish();
					}
				}
				);
	}
	/**
	 * Holds the string built by the most recent init call, or null before the first one.
	 */
	public String getToDay() {
		return toDay;
	}

	public void setToDay(String toDay) {
		this.toDay = toDay;
	}

	private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {

		@Override
		public void onTimeChange(Calendar time) {
		}
	};
	// "yyyy-MM-ddTHH:mm:ss+zz" -> "HH:00"
	private String filterTime(String date){
		// The input must contain "T"; without it, index 1 throws an
		// ArrayIndexOutOfBoundsException. A time part of 14:30:00+08 yields "14:00".
		String[] time0 = date.split("T")[1].split("\\+");
		String[] time1 = time0[0].split(":");
		String hour = time1[0];
		return hour+":00";
	}
}
