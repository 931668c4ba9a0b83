/*
 * Shows the user's open tasks: all of them, those of one customer, or those of one order, chosen
 * by the fragment arguments. onActivityCreated reads the arguments, binds views and listeners,
 * then fillviews either loads the list at once or first shows a guide overlay that must be swiped
 * right. buildTaskList fetches a page through TaskNet, OrderNet or CustomerNet and drops tasks
 * whose progress is "完成". It then sorts by start_time and refills the adapter through covertlist,
 * which puts each task in a time bucket and adds separators. Swiping a row far enough marks it
 * done on the server, and results from TaskAddActivity add a task or trigger a reload.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.TaskAddActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.TaskAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.util.BitmapManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.fortysevendeg.swipelistview1.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview1.SwipeListView;
import com.fortysevendeg.swipelistview1.SwipeListView.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TasksManagerFragment extends BaseFragment {
	SwipeListView lv_tasks;
	TaskAdapter adapter;
	LoadingView loadingView;
	MobileHeader header_product;
	View emptyView;
	/**
	 * Used as the request code when starting TaskAddActivity and also matched as a result code in
	 * onActivityResult.
	 */
	protected static final int task_add = 1;
	/**
	 * Only matched as a result code in onActivityResult, where it triggers a reload from the first
	 * page.
	 */
	protected static final int task_view = 3;
	/**
	 * Scaled paging slop, set in onActivityCreated before fillviews so the guide's touch listener
	 * compares against a real value.
	 */
	private int touchSlop;
	private float lastMotionX;
	private float lastMotionY;
	/**
	 * Guide gesture state: 0 means nothing recognized, 1 a rightward move past the slop, 2 a
	 * vertical move past the slop; reset on every ACTION_UP.
	 */
	int touchState = 0;
	/**
	 * Number of open tasks. It is set from the server total in the all-tasks and customer modes
	 * and from adapter.getCount() in order mode, drops by one per successful done update and rises
	 * by one per added task.
	 */
	public int count = 0;
	private boolean fromCustomer = false;
	private boolean fromOrder = false;
	/**
	 * Accumulates pages: a load with x == 0 replaces it, any other x appends to it.
	 */
	ArrayList<Task> taskList = new ArrayList<Task>();
	Customer customer;
	/**
	 * orderId and customerId are only filled when the arguments carry an orderId and no Customer.
	 */
	private String orderId;
	private String customerId;
	View task_guide;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tasksmanager, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		MobclickAgent.onEvent(mActivity, "TaskListPage");

		// Customer takes precedence: if both a Customer and an orderId are present, only customer
		// mode is entered.
		if (getArguments() != null) {
			if (getArguments().getSerializable("Customer") != null) {
				customer = (Customer) getArguments().getSerializable("Customer");
				fromCustomer = true;

			}
			else if (getArguments().getSerializable("orderId") != null) {
				orderId = (String) getArguments().getSerializable("orderId");
				customerId = (String) getArguments().getSerializable("customerId");
				fromOrder = true;
			}
		}

		// findViews must run first because initListener and setListViewEmpty use lv_tasks, and
		// touchSlop must be set before fillviews installs the guide listener.
		findViews();

		initListener();

		setListViewEmpty();

		ViewConfiguration conf = ViewConfiguration.get(mActivity);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(conf);

		fillviews();

		super.onActivityCreated(savedInstanceState);
	}

	private void fillviews() {

		// When MyApp.isFirst(mActivity, 3) returns true the guide stays hidden and the first page
		// loads now; otherwise nothing loads until the guide is swiped away.
		if (MyApp.isFirst(mActivity, 3)) {
			task_guide.setVisibility(View.GONE);
			buildTaskList(((MyApp) mActivity.getApplication()).getAuthToken(), 0);
		} else {
			task_guide.setVisibility(View.VISIBLE);
			task_guide.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = MotionEventCompat.getActionMasked(event);
					boolean flag = false;
					final float x = event.getX();
					final float y = event.getY();

					switch (action) {
					case MotionEvent.ACTION_DOWN:
						lastMotionX = x;
						lastMotionY = y;
						// Stops the parent from intercepting, so the guide keeps receiving the
						// MOVE and UP events of this gesture.
						task_guide.getParent().requestDisallowInterceptTouchEvent(true);
						flag = true;
						break;

					case MotionEvent.ACTION_MOVE:
						// Example with touchSlop 16: moving from x=100 to x=120 gives xDiff 20 >
						// 16 with a positive delta, so touchState becomes 1; a leftward move of
						// any size never sets 1.
						final int xDiff = (int) Math.abs(x - lastMotionX);
						final int yDiff = (int) Math.abs(y - lastMotionY);
						final int touchSlop = TasksManagerFragment.this.touchSlop;
						boolean xMoved = xDiff > touchSlop;
						boolean yMoved = yDiff > touchSlop;

						if (xMoved && x - lastMotionX > 0) {
							touchState = 1;
							lastMotionX = x;
							lastMotionY = y;
						}
						// This check runs after the horizontal one, so a move past the slop on
						// both axes ends as 2 and will not dismiss the guide.
						if (yMoved) {
							touchState = 2;
							lastMotionX = x;
							lastMotionY = y;
						}
						flag = true;
						break;

					case MotionEvent.ACTION_UP:
						// a swipe to the right dismisses the guide
						if (touchState == 1) {
							task_guide.setVisibility(View.GONE);
							// Records the guide as seen through MyApp.setFirst before loading the
							// first page.
							MyApp.setFirst(mActivity, 3);
							buildTaskList(((MyApp) mActivity.getApplication()).getAuthToken(), 0);
						}
						touchState = 0;

						flag = true;
						break;
					}

					// Only DOWN, MOVE and UP are consumed; other actions such as CANCEL return
					// false.
					return flag;
				}
			});
		}

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initBar runs on every resume so the activity's action bar items are rebuilt for this
		// screen each time it returns.
		initBar();
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public boolean onBackPressed() {
		// When opened from a customer or order, back is always consumed. The open-task count goes
		// back to the caller only if an adapter exists; the screen is popped either way.
		if (fromCustomer || fromOrder) {
			Bundle data = new Bundle();
			if(adapter!=null && adapter.tasklist!=null){
				// onlyitem drops rows whose adapter view type is 0, so separator rows are not
				// counted.
				count = onlyitem(adapter.tasklist, null).size();
				data.putString("taskcount", String.valueOf(count));
			}
			mActivity.popFragments(data);
			return true;
		}
		return false;
	}
	
	/**
	 * Sets up the custom header: a back button in customer or order mode, the menu button
	 * otherwise, and an add button that opens TaskAddActivity with the current context as extras.
	 */
	private void initHeader() {
		header_product = (MobileHeader) getView().findViewById(R.id.groupheader);
		header_product.setTitleText(R.string.task);
		if (fromCustomer) {
			header_product.setLeftButtonText(R.string.m_back);
			header_product.setTitleText(customer.lastName);
			header_product.setDisplayAsUpEnabled(true);
		} else if(fromOrder){
			header_product.setLeftButtonText(R.string.m_back);
			header_product.setTitleText(R.string.order_task);
			header_product.setDisplayAsUpEnabled(true);
		} else {
			header_product.setLeftButtonImageBackgroundResource(R.drawable.btn_menu);
		}
		header_product.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fromCustomer || fromOrder) {
					onBackPressed();
				} else {
					slideByMenu();
				}
			}
		});
		header_product.setRightAsAdd(true);
		header_product.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, TaskAddActivity.class);
				if (orderId != null) {
					intent.putExtra("orderId", orderId);
					intent.putExtra("customerId", customerId);
				}
				if (fromCustomer) {
					intent.putExtra("fromCustomer", true);
					intent.putExtra("customerID", customer.customerId);
					if (customer.firstName != null) {
						// A first name equal to the literal text "null" is handled like a missing
						// one, so only lastName is passed.
						if (customer.firstName.equals("null")) {
							intent.putExtra("customerName", customer.lastName);
						} else {
							intent.putExtra("customerName", customer.fullName());
						}
					} else {
						intent.putExtra("customerName", customer.lastName);
					}
					intent.putExtra("type", "type_task");
				} else {
					// In order mode the order's customer is passed under the "customerID" key, the
					// same key customer mode uses.
					if (customerId != null) {
						intent.putExtra("customerID", customerId);
					}
					intent.putExtra("type", "type_task");
				}
				startActivityForResult(intent, task_add);
			}
		});
		header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	@SuppressLint("NewApi")
	private void initBar() {
		// Only acts when the last pushed tag is "task" or "customertask"; otherwise the action bar
		// is left as it was.
		if ((mActivity.getLastPushed().equals("task")) || (mActivity.getLastPushed().equals("customertask"))) {
			mActivity.hideAllItem();

			if (fromCustomer) {
				mActionBar.setTitle(customer.lastName);
			} else if (fromOrder) {
				mActionBar.setTitle(getResources().getString(R.string.task)+"(业务)");
			} else {
				mActionBar.setTitle(R.string.task);
			}
			mActivity.setMoreItemVisible(true);
			mActivity.setItemsSet(null);
			// Home and More mirror the header's left and right buttons: back or slide menu, and
			// open TaskAddActivity.
			mActivity.setHomeSelected(new MethodBuilder() {

				@Override
				public void startMethod() {
					if (fromCustomer || fromOrder) {
						onBackPressed();
					} else {
						slideByMenu();
					}
				}
			});
			mActivity.setMoreSelected(new MethodBuilder() {

				@Override
				public void startMethod() {
					Intent intent = new Intent(mActivity, TaskAddActivity.class);
					if (orderId != null) {
						intent.putExtra("orderId", orderId);
						intent.putExtra("customerId", customerId);
					}
					if (fromCustomer) {
						intent.putExtra("fromCustomer", true);
						intent.putExtra("customerID", customer.customerId);
						if (customer.firstName != null) {
							if (customer.firstName.equals("null")) {
								intent.putExtra("customerName", customer.lastName);
							} else {
								intent.putExtra("customerName", customer.fullName());
							}
						} else {
							intent.putExtra("customerName", customer.lastName);
						}
						intent.putExtra("type", "type_task");
					} else {
						if (customerId != null) {
							intent.putExtra("customerID", customerId);
						}
						intent.putExtra("type", "type_task");
					}
					startActivityForResult(intent, task_add);
				}
			});
			// Forces the options menu to be rebuilt so the visibility and handler changes above
			// take effect.
			mActivity.invalidateOptionsMenu();

		}
	}

	private void findViews() {
		lv_tasks = (SwipeListView) getView().findViewById(R.id.lv_tasks);
		loadingView = (LoadingView) getView().findViewById(R.id.orderloading);
		task_guide = getView().findViewById(R.id.task_guide);
	}

	private void initListener() {
		// An animation time of 0 makes row swipe animations immediate.
		lv_tasks.setAnimationTime(0);
		lv_tasks.setLockScrollWhileRefreshing(false);
		lv_tasks.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				// Pull-to-refresh always reloads from the first page, which replaces taskList.
				buildTaskList(((MyApp) mActivity.getApplication()).getAuthToken(), 0);

			}
		});
		lv_tasks.setSwipeListViewListener(new BaseSwipeListViewListener() {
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
				// position is an adapter position; subtracting the first visible position gives
				// the child index, and nothing happens for rows without a back view.
				if ((lv_tasks.getChildAt(position - lv_tasks.getFirstVisiblePosition()) != null)
				&& (lv_tasks.getChildAt(position - lv_tasks.getFirstVisiblePosition()).findViewById(R.id.back) != null) ) {
					View pp = lv_tasks.getChildAt(position - lv_tasks.getFirstVisiblePosition()).findViewById(R.id.back);
					View back_right = lv_tasks.getChildAt(position - lv_tasks.getFirstVisiblePosition()).findViewById(R.id.backright);
					Button b = (Button) lv_tasks.getChildAt(position - lv_tasks.getFirstVisiblePosition()).findViewById(R.id.example_row_b_action_3);

					ImageView ivview = (ImageView) lv_tasks.getChildAt(position - lv_tasks.getFirstVisiblePosition()).findViewById(R.id.example_row_b_action_2);

					int h = lv_tasks.getChildAt(position - lv_tasks.getFirstVisiblePosition()).getWidth();
					if (position <= adapter.getCount()) {
						adapter.getItem(position - 1);
						// Example with a row width h of 500: x = 120 is at least 100, so the
						// status becomes 1 and the row may be dismissed; x = 60 sets status -1 and
						// no dismiss. A negative x changes nothing.
						if ((x > 0) && (x <= h)) {
							// swiping past a fifth of the row width marks the task as done
							if ((x >= h * 0.2) && (x <= h)) {
								lv_tasks.setswipestatus(1);
								b.setText(getString(R.string.m_done));
								pp.setBackgroundResource(CommonValue.swipecolor[5]);
								ivview.setVisibility(View.GONE);
								lv_tasks.setdismiss(true);
							} else {
								pp.setBackgroundResource(CommonValue.swipecolor[0]);
								lv_tasks.setdismiss(false);
								lv_tasks.setswipestatus(-1);
								b.setText(getString(R.string.m_done));
								ivview.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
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
			public void onDismiss(int[] reverseSortedPositions, int[] reverseSorteStatus) {
				// Status -1 means the last move stayed under the fifth-of-width threshold, so no
				// task is marked.
				if(lv_tasks.getswipestatus()==-1){
					return;
				}
				for (int i = 0; i < reverseSortedPositions.length; i++) {
				    final int j = i;
				    // Positions here are one higher than tasklist indices, the same offset onMove
				    // uses with getItem(position - 1).
				    final Task doneTask = adapter.tasklist.get(reverseSortedPositions[i] - 1);
					MobclickAgent.onEvent(mActivity, "TaskDoneClick");
					// Progress is set before the update call so the task sent to the server
					// carries the done value.
					adapter.tasklist.get(reverseSortedPositions[i] - 1).task_progress = "完成";
					TaskNet taskNet = new TaskNet(mActivity, ((MyApp) mActivity.getApplication()).getAuthToken());
					adapter.tasklist.get(reverseSortedPositions[i] - 1).task_progress = "完成";
					// Each dismissed position sends its own update, and the list is rebuilt once
					// per successful reply.
					taskNet.update(adapter.tasklist.get(reverseSortedPositions[i] - 1).getId(), adapter.tasklist.get(reverseSortedPositions[i] - 1), new RESTListener() {

								@Override
								public void onSuccess(Object response) {
									count--;

									// The callback removes the task picked when the swipe
									// happened, not whatever sits at that position now.
									adapter.tasklist.remove(doneTask);
									
									// After the removal, onlyitem drops separator rows, and the
									// sort plus covertlist rebuild the separators from scratch.
									adapter.tasklist = onlyitem(adapter.tasklist, null);
									Collections.sort(adapter.tasklist, new PinyinComparator());
									ArrayList<Task> list = adapter.tasklist;
									adapter.tasklist = new ArrayList<Task>();
									adapter.mSeparatorsSet.clear();
									covertlist(list);
									adapter.notifyDataSetChanged();
							
								}

								@Override
								public void onError(Object response) {
									((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
								}
							});
				
				}
			}
		});
	}

	public void setListViewEmpty() {
		// Inflated once per onActivityCreated; its background bitmap is kept in MyApp's cache
		// under a string key, so later creations reuse the decoded image.
		emptyView = LayoutInflater.from(mActivity).inflate(R.layout.emptyview, null);
		Button emptyButton = (Button) emptyView.findViewById(R.id.emptyview_button);
		final View ev = emptyView;
		emptyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, TaskAddActivity.class);
				if (orderId != null) {
					intent.putExtra("orderId", orderId);
					intent.putExtra("customerId", customerId);
				}
				if (fromCustomer) {
					intent.putExtra("fromCustomer", true);
					intent.putExtra("customerID", customer.customerId);
					if (customer.firstName != null) {
						if (customer.firstName.equals("null")) {
							intent.putExtra("customerName", customer.lastName);
						} else {
							intent.putExtra("customerName", customer.fullName());
						}
					} else {
						intent.putExtra("customerName", customer.lastName);
					}
					intent.putExtra("type", "type_task");
				} else {
					intent.putExtra("type", "type_task");
				}
				startActivityForResult(intent, task_add);

			}
		});
		emptyButton.setText("添加任务");
		if (MyApp.getCache().isCached("R.drawable.taskempty")) {
			Bitmap tBitmap = MyApp.getCache().get("R.drawable.taskempty");
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		} else {
			BitmapFactory.Options opt = new BitmapFactory.Options();

			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the bitmap's
			// memory.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			Bitmap tBitmap = BitmapManager.readBitMap(getActivity(), R.drawable.taskempty, opt);
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
			MyApp.getCache().put("R.drawable.taskempty", tBitmap);
		}

		((ViewGroup) lv_tasks.getParent()).addView(ev, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lv_tasks.setEmptyView(ev);
	}

	/**
	 * x is a paging cursor: 0 loads the first page and resets taskList, any other value is sent as
	 * the end_id string. The mode fields choose among TaskNet, OrderNet and CustomerNet.
	 */
	public void buildTaskList(final String _token, final int x) {
		

		if (!fromCustomer) {
			if (!fromOrder) {
				TaskNet taskNet = new TaskNet(mActivity, _token);
				String end_id = null;
				if (x != 0) {
					end_id = String.valueOf(x);
				}
				taskNet.queryList(end_id, new RESTListener() {

					@Override
					public void onSuccess(Object response) {
						loadingView.setVisibility(View.GONE);
						// The fetched page is read back from the same TaskNet instance once the
						// request succeeds.
						final List<Task> alltask = taskNet.getTaskList();
						if (x == 0) {
							taskList = new ArrayList<Task>();
						}
						// The total arrives as a string; Integer.parseInt throws
						// NumberFormatException if it is not a plain integer.
						count = Integer.parseInt(taskNet.getTaskTotal());
						for (int i = 0; i < alltask.size(); i++) {
							// Tasks whose progress is "完成" are never shown; only the rest are
							// added.
							if (!"完成".equals(alltask.get(i).task_progress)) {
								taskList.add(alltask.get(i));
							}
						}
						// The first successful load creates and attaches the adapter, and later
						// loads reuse it. Either way, tasklist and the separator set are emptied
						// before covertlist, because covertlist appends rows to the adapter and
						// would otherwise duplicate them.
						if (adapter != null) {
							adapter.tasklist = taskList;
							Collections.sort(adapter.tasklist, new PinyinComparator());
							ArrayList<Task> list = adapter.tasklist;
							adapter.tasklist = new ArrayList<Task>();
							adapter.mSeparatorsSet.clear();
							covertlist(list);
							} else {
							adapter = new TaskAdapter(mActivity, taskList, false, TasksManagerFragment.this);
								Collections.sort(adapter.tasklist, new PinyinComparator());
								ArrayList<Task> list = adapter.tasklist;
								adapter.tasklist = new ArrayList<Task>();
								adapter.mSeparatorsSet.clear();
								covertlist(list);
							lv_tasks.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						lv_tasks.onRefreshComplete();
						// A page with no tasks while the list already holds some means there is
						// nothing further to load, which is reported with a toast.
						if(taskList.size()!=0 && alltask.size()==0){
							((MyApp) mActivity.getApplication()).showToastMessage(getString(R.string.xlistview_lastone));
						}
					}

					@Override
					public void onError(Object response) {
						loadingView.setVisibility(View.GONE);
						lv_tasks.onRefreshComplete();
						((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
					}
				});
				MyApp myapp =(MyApp) mActivity.getApplication();
				// The data-change flag is cleared as soon as the request is queued, not when it
				// succeeds.
				myapp.setDataChange(false);
			} else {
				OrderNet orderNet = new OrderNet(mActivity, _token);
				String end_id = null;
				if (x != 0) {
					end_id = String.valueOf(x);
				}
				orderNet.queryTasks(orderId, end_id, new RESTListener() {
					@Override
					public void onSuccess(Object response) {
						loadingView.setVisibility(View.GONE);
						final List<Task> alltask = orderNet.getTasks();
						if (x == 0) {
							taskList = new ArrayList<Task>();
						}
						for (int i = 0; i < alltask.size(); i++) {
							if (!"完成".equals(alltask.get(i).task_progress)) {
								taskList.add(alltask.get(i));
							}
						}
						if (adapter != null) {
							adapter.tasklist = taskList;
							// Order mode passes the order and customer ids to the adapter on each
							// load.
							adapter.setOrderId(orderId);
							adapter.setCustomerId(customerId);
							Collections.sort(adapter.tasklist, new PinyinComparator());
							ArrayList<Task> list = adapter.tasklist;
							adapter.tasklist = new ArrayList<Task>();
							adapter.mSeparatorsSet.clear();
							covertlist(list);
							} else {
							adapter = new TaskAdapter(mActivity, taskList, false, TasksManagerFragment.this);
							adapter.setOrderId(orderId);
							adapter.setCustomerId(customerId);
								Collections.sort(adapter.tasklist, new PinyinComparator());
								ArrayList<Task> list = adapter.tasklist;
								adapter.tasklist = new ArrayList<Task>();
								adapter.mSeparatorsSet.clear();
								covertlist(list);
							lv_tasks.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						lv_tasks.onRefreshComplete();
						if(taskList.size()!=0 && alltask.size()==0){
							((MyApp) mActivity.getApplication()).showToastMessage(getString(R.string.xlistview_lastone));
						}
						// In order mode count comes from adapter.getCount() rather than a server
						// total.
						count = adapter.getCount();
					}

					@Override
					public void onError(Object response) {
						loadingView.setVisibility(View.GONE);
						lv_tasks.onRefreshComplete();
						((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
					}
				});
			}
		} else {
			// Customer mode uses the fragment's getAuthToken() instead of the _token argument.
			CustomerNet customerNet = new CustomerNet(mActivity, getAuthToken());
			String end_id = null;
			if (x != 0) {
				end_id = String.valueOf(x);
			}
			customerNet.queryTasks(customer.id, end_id, new RESTListener() {

				@Override
				public void onSuccess(Object response) {
					loadingView.setVisibility(View.GONE);
					final List<Task> alltask = customerNet.getTaskList();
					if (x == 0) {
						taskList = new ArrayList<Task>();
					}
					count = Integer.parseInt(customerNet.getTaskTotal());
					for (int i = 0; i < alltask.size(); i++) {
						if (!"完成".equals(alltask.get(i).task_progress)) {
							// Each kept task gets the current Customer attached so rows can show
							// it.
							alltask.get(i).customer = customer;
							taskList.add(alltask.get(i));
						}
					}
					if (adapter != null) {
						adapter.tasklist = taskList;
						Collections.sort(adapter.tasklist, new PinyinComparator());
						ArrayList<Task> list = adapter.tasklist;
						adapter.tasklist = new ArrayList<Task>();
						adapter.mSeparatorsSet.clear();
						covertlist(list);
						} else {
						adapter = new TaskAdapter(mActivity, taskList, false, TasksManagerFragment.this);
							Collections.sort(adapter.tasklist, new PinyinComparator());
							ArrayList<Task> list = adapter.tasklist;
							adapter.tasklist = new ArrayList<Task>();
							adapter.mSeparatorsSet.clear();
							covertlist(list);
						lv_tasks.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					lv_tasks.onRefreshComplete();
					if(taskList.size()!=0 && alltask.size()==0){
						((MyApp) mActivity.getApplication()).showToastMessage(getString(R.string.xlistview_lastone));
					}
				}

				@Override
				public void onError(Object response) {
					lv_tasks.onRefreshComplete();
					loadingView.setVisibility(View.GONE);
					((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
				}
			});
			MyApp myapp =(MyApp) mActivity.getApplication();
			myapp.setDataChange(false);
		}
	}

	/**
	 * Puts each task in a time bucket: status 4 if it starts before now, 3 if later today, 2 if
	 * tomorrow, 1 if after tomorrow's midnight. It then appends the tasks to the adapter with a
	 * separator before the first and at every status change, so the list must be sorted by start
	 * time first. Example at 15:00: a start at 18:00 today gives 3, one at 09:00 tomorrow gives 2,
	 * one at 10:00 today gives 4. A start exactly equal to now or to either midnight matches no
	 * branch and keeps its old status.
	 */
	public ArrayList<Task> covertlist(ArrayList<Task> list) {

		for (int i = 0; i < list.size(); i++) {
			String catalog = list.get(i).start_time;

			// start_time is first normalized by StringtimetoStingtime so Util.StringToDateTime
			// gets a space-separated date and time.
			Date start_time = Util.StringToDateTime(StringtimetoStingtime(catalog));
			Date now_timeDate = new Date(Util.getSystemDateTime().getTime());
			Calendar Cstart_time = Calendar.getInstance();
			Calendar Cstart_time1 = Calendar.getInstance();
			Calendar Cstart_time2 = Calendar.getInstance();
			Calendar Cnow_timeDate = Calendar.getInstance();

			Cstart_time.setTime(start_time);// 开始时间
			Cnow_timeDate.setTime(now_timeDate);// 当前时间
			// Cnow_timeDate has already copied the full current time, so only the tomorrow and
			// day-after calendars are based on midnight.
			now_timeDate.setHours(0);
			now_timeDate.setMinutes(0);
			now_timeDate.setSeconds(0);
			Cstart_time1.setTime(now_timeDate);// 当前明天
			Cstart_time2.setTime(now_timeDate);// 当前后天
			Cstart_time1.add(Calendar.DATE, 1);
			Cstart_time2.add(Calendar.DATE, 2);
			if (Cstart_time.before(Cnow_timeDate)) {
				list.get(i).setStatus(4);
			} else if (Cstart_time.after(Cnow_timeDate) && Cstart_time.before(Cstart_time1)) {
				list.get(i).setStatus(3);
			} else if (Cstart_time.after(Cstart_time1) && Cstart_time.before(Cstart_time2)) {
				list.get(i).setStatus(2);
			} else if (Cstart_time.after(Cstart_time2)) {
				list.get(i).setStatus(1);
			}

		}
		for (int i = 0; i < list.size(); i++) {
			if (i == 0) {
				adapter.addSeparatorItem(list.get(i));
				adapter.addItem(list.get(i));
			} else {
				int catalog = list.get(i).getStatus();
				int lastCatalog = list.get(i - 1).getStatus();
				if (catalog == lastCatalog) {
					adapter.addItem(list.get(i));
				} else {
					adapter.addSeparatorItem(list.get(i));
					adapter.addItem(list.get(i));
				}
			}
		}
		// The adapter is filled as a side effect; the same list object is returned.
		return list;
	}

	/**
	 * Turns "<date>T<time>+<offset>" into "<date> <time>", dropping the part after '+'; strings
	 * without a 'T' are returned unchanged.
	 */
	public String StringtimetoStingtime(String s) {
		if (s.contains("T")) {
			String s1 = s.split("T")[0];
			String s2 = s.split("T")[1];
			String s3 = s2.split("[+]")[0];
			s = s1 + " " + s3;
		}
		return s;
	}

	/**
	 * Keeps entries whose adapter view type at the same index is not 0, so item must be indexed
	 * like the adapter's rows. A non-null order is removed afterwards; the return value is a
	 * shallow clone.
	 */
	public ArrayList<Task> onlyitem(ArrayList<Task> item, Task order) {
		int count = item.size();
		ArrayList<Task> item1 = new ArrayList<Task>();
		for (int i = 0; i < count; i++) {
			if (adapter.getItemViewType(i) != 0) {
				item1.add(item.get(i));
			}
		}
		if (order != null) {
			item1.remove(order);
		}
		return (ArrayList) item1.clone();
	}

	// orders tasks by their start time string
	public static class PinyinComparator implements Comparator<Task> {

		/**
		 * Strings compare lexicographically, so this matches chronological order only when every
		 * start_time has the same fixed-width format; a null start_time throws
		 * NullPointerException.
		 */
		public int compare(Task o1, Task o2) {
			String str1 = o1.start_time;
			String str2 = o2.start_time;
			return str1.compareTo(str2);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by resultCode, not requestCode, so the code TaskAddActivity returns
		// decides what happens.
		switch (resultCode) {
		case task_add:
			// The new task comes from the "ex_task" extra and is appended to the adapter's full
			// row list. onlyitem then drops separator rows before the sort and covertlist rebuild
			// the grouped list.
			Task task = (Task) data.getSerializableExtra("ex_task");
			if (fromCustomer) {
				task.customer = customer;
			}
			adapter.getAllLayoutlist().add(task);
			adapter.tasklist = onlyitem(adapter.getAllLayoutlist(), null);
			count++;
			Collections.sort(adapter.tasklist, new PinyinComparator());
			ArrayList<Task> list = adapter.tasklist;
			adapter.tasklist = new ArrayList<Task>();
			adapter.mSeparatorsSet.clear();
			covertlist(list);
			adapter.notifyDataSetChanged();
			break;
		case task_view:
			// A view result reloads from the first page, replacing every loaded page.
			buildTaskList(((MyApp) mActivity.getApplication()).getAuthToken(), 0);
			break;
		}
	}

}
