/*
 * Shows orders grouped under status separators, with all-time and current-month price totals,
 * either for all orders or, when a Customer comes in the arguments, for that customer only. Every
 * load and local change rebuilds the shared adapter list the same way: strip separators with
 * onlyitem, sort by status, keep the statuses selected in brunch, then insert a separator before
 * each status run and point itemscopy at the result for search. Row swipes preview a target status
 * from gettoSwipeStatus and send it on dismiss. The filter panel edits brunch and reloads, and
 * results from OrderAddActivity add or replace orders and adjust the totals.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.OrderAddActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.OrderAdaptertest;
import CRM.Android.KASS.adapter.OrderBrushLayoutAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.util.BitmapManager;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.fortysevendeg.swipelistview1.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview1.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All list state lives in fields shared by the callbacks. orderList1 accumulates fetched pages,
 * adapter.items holds the separated and filtered view, brunch holds the selected status indices,
 * and array holds the status labels from the "order" config category.
 */
public class OrdersManagerFragment extends BaseFragment{
	
	/**
	 * Set only in onActivityCreated when the arguments carry a Customer. It switches the data
	 * source to that customer's orders and changes the title, the add-order extras and what back
	 * does.
	 */
	public boolean fromCustomer = false;
	Customer customer;
	MobileHeader mobileHeader ;
	/**
	 * Used both as the request code for OrderAddActivity and as the resultCode value matched in
	 * onActivityResult, where 1 means a newly added order.
	 */
	protected static final int order_add = 1;
	public TextView txv_total;
	public TextView txv_month;
	public SwipeListView listView;
	private OrderAdaptertest adapter;
	public LinearLayout ll_orderdataLayout;
	LoadingView loadingView;
	View order_guide;
	private Button btn_cancelButton;
	private Button btn_doneButton;
	View order_brushbtn;
	private View order_status_all;
	TextView textView;
	CheckBox checkBox;
	private ListView lv_taskarray;
	private OrderBrushLayoutAdapter brushadapter;
	boolean check;
	View order_brushView;
	List<Config> configs;

	/**
	 * Returns the live selection list, not a copy, so a caller that modifies it changes the filter
	 * that the next rebuild applies.
	 */
	public ArrayList<Integer> getBrunch() {
		return brunch;
	}

	public void setBrunch(ArrayList<Integer> brunch) {
		this.brunch = brunch;
	}

	View emptyView;
	/**
	 * In all-orders mode this is the number of orders held before the latest page was appended; in
	 * customer mode it is the server's total. Adding an order increments it, and onBackPressed
	 * hands it back to the customer screen.
	 */
	public int count = 0;
	/**
	 * Running totals shown in txv_total and txv_month. Each load overwrites them with server
	 * figures, and local add or edit results adjust them by price.
	 */
	public double total_all = 0;
	public double total_month  = 0;
	/**
	 * Only inflates the layout; views are looked up later in onActivityCreated, once getView()
	 * returns them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.ordersmanager, container, false);
		return view;
	}

	/**
	 * The setup order matters. fromCustomer must be set before fillviews, which can start the
	 * first load, and findViews must fill the view fields that addListeners, setempty and
	 * fillviews dereference.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MobclickAgent.onEvent(mActivity, "SalesListPage");
		if(getArguments()!=null){
			if(getArguments().getSerializable("Customer")!=null){
				customer = (Customer) getArguments().getSerializable("Customer");
				fromCustomer = true;
			}
		}
		onRefreshComplete = new Runnable() {
			public void run() {

			}
		};
		findViews();
		addListeners();
		setempty();
		fillviews();
		// The paging touch slop is how far a finger must move before the guide overlay counts a
		// move as a swipe. Only later touch events read it, so setting it after fillviews is
		// enough.
		ViewConfiguration configuration = ViewConfiguration.get(mActivity);  
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);  
	}
	
	
	/**
	 * Builds the status label array from the cached "order" config. When the config is absent, it
	 * asks MyApp to fetch it and leaves array null, and openDropdown retries later.
	 */
	private void fillviews() {
		configs = ((MyApp) mActivity.getApplication()).getCategoryConfig("order");
		if(configs!=null){
			array = new String[configs.size()];
			for(int i =0;i<configs.size();i++){
				array[i] = configs.get(i).config_value;
			}
		}
		else{
			MyApp.getInstance().fetchConfig();
		}
	
		// The default filter selects status indices 0 to 3. brunchorder adds an order once per
		// matching entry, so a duplicate index here would list orders twice.
		brunch.add(0);
		brunch.add(1);
		brunch.add(2);
		brunch.add(3);
		
		// When MyApp.isFirst reports true for key 2, the guide stays hidden and the first page
		// loads at once. Otherwise the list is not loaded until the guide is swiped away.
		if(MyApp.isFirst(mActivity, 2)){
			order_guide.setVisibility(View.GONE);
			buildOrderList(((MyApp) mActivity.getApplication()).getAuthToken(),0,brunch);
		}
		else{
			order_guide.setVisibility(View.VISIBLE);
			// The guide overlay is dismissed by a horizontal swipe, which then loads the list.
			order_guide.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Tracks one gesture in touchState: DOWN records the start point and stops the
					// parent from intercepting, MOVE classifies the movement, and UP acts on it.
					// Only DOWN, MOVE and UP are consumed; other actions return false.
					final int action = MotionEventCompat.getActionMasked(event);
					float x = event.getX();
					float y = event.getY();
					boolean consumed = false;
					 switch (action) {
		            case MotionEvent.ACTION_DOWN:  
		                lastMotionX = x;  
		                lastMotionY = y;
		                order_guide.getParent().requestDisallowInterceptTouchEvent(true);
		                consumed = true;  
		                break;  
		            case MotionEvent.ACTION_MOVE:  
		                // Each axis is tested against touchSlop from the last accepted point, and
		                // the vertical test runs second, so it wins when both pass. With a slop of
		                // 16, dx 20 and dy 5 gives ORDERS_TOUCH_LEFT, while dx 20 and dy 30 ends
		                // as ORDERS_TOUCH_RIGHT. The reference point moves only when a threshold
		                // is passed, so distance accumulates until then.
		                int xDiff = (int)Math.abs(x -lastMotionX);  
		                int yDiff = (int)Math.abs(y -lastMotionY); 
		                final int touchSlop = OrdersManagerFragment.this.touchSlop;  
		                boolean xMoved = xDiff > touchSlop;  
		                boolean yMoved = yDiff > touchSlop; 
		                if(xMoved){  
		                    touchState = ORDERS_TOUCH_LEFT;  
		                    lastMotionX = x;  
		                      lastMotionY = y;
		                }  
		                 
		                 
		                  if(yMoved){  
		                      touchState = ORDERS_TOUCH_RIGHT;  
		                      lastMotionX = x;  
		                      lastMotionY = y;
		                  }  
		                         
		                consumed = true;  
		                break;  
		            case MotionEvent.ACTION_UP:  
		            	// Only a gesture whose last classified step was horizontal dismisses the
		            	// guide, records key 2 through MyApp.setFirst and loads the first page.
		            	// Every gesture resets touchState on release.
		            	if(touchState==ORDERS_TOUCH_LEFT){
		            		order_guide.setVisibility(View.GONE);
		            		MyApp.setFirst(mActivity, 2);
		            		buildOrderList(((MyApp) mActivity.getApplication()).getAuthToken(),0,brunch);
		            	}
		            	touchState = ORDERS_TOUCH_NO;  
		                consumed = true;  
		                break;  
					 }
					 return consumed;
				}
			});
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Re-runs initBar each time the fragment shows, then applies any edited order left in MyApp's
	 * shared bundle. The bundle is cleared afterwards so the same edit is applied only once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initBar();
		if(((MyApp)getActivity().getApplication()).bundle!=null){
			Order order = (Order) MyApp.getInstance().bundle.getSerializable("order");
			if(order!=null){
				// order_id is a position in the separated list, so the old order is read and
				// replaced before onlyitem strips the separators. The replacement takes over the
				// old order's id.
				Order order2 = (Order) adapter.items.get(MyApp.getInstance().bundle.getInt("order_id"));
				order.id = order2.id;
				adapter.items.set(MyApp.getInstance().bundle.getInt("order_id"), order);
				adapter.items= onlyitem(adapter.items,null);
				// order_created is split on '-' with the year first and the month second. The
				// month total changes only when both match today's date as formatted by
				// Util.DateTimeToString. Totals move by the price difference, so an order edited
				// from 100 to 150 adds 50.
				int create_year = Integer.parseInt(order.order_created.split("-")[0]);
				int create_month = Integer.parseInt(order.order_created.split("-")[1]);
				Date date = Util.getSystemDateTime();
				if(Integer.parseInt(Util.DateTimeToString(date).split("-")[0])==create_year&&Integer.parseInt(Util.DateTimeToString(date).split("-")[1])==create_month){
						total_month = total_month+Double.parseDouble(order.price) - Double.parseDouble(order2.price);	
				}
				total_all = total_all+Double.parseDouble(order.price) - Double.parseDouble(order2.price);
				// At most five fraction digits are shown, so 12.5 prints with one decimal and
				// whole amounts print with no decimal part.
				NumberFormat nf = NumberFormat.getInstance();  
				nf.setMaximumFractionDigits(5);
				txv_total.setText("¥"+nf.format(total_all));
				txv_month.setText("¥"+nf.format(total_month));
				// Sorting by status string first makes orders of one status adjacent, which the
				// separator loop below relies on.
				Collections.sort(adapter.items, new PinyinComparator());
				
				adapter.items = brunchorder(adapter.items);
				
				ArrayList<Order> list = adapter.items;
				adapter.items = new  ArrayList<Order>();
				adapter.mSeparatorsSet.clear();
				  // A separator goes before the first order and before every order whose status
				  // differs from the previous one, so statuses 0, 0, 1 become separator, 0, 0,
				  // separator, 1.
				  for(int i = 0; i < list.size(); i ++){
					  if(i == 0){
						  adapter.addSeparatorItem(list.get(i));
						  adapter.addItem(list.get(i));
					  }else{
						  String catalog = list.get(i).status;
						  String lastCatalog = list.get(i - 1).status;
						  if(catalog.equals(lastCatalog)){
							  adapter.addItem(list.get(i));
						  }else{
							  adapter.addSeparatorItem(list.get(i));
							  adapter.addItem(list.get(i));
						  }
					  }
				  }
				// itemscopy shares the same list, so clearing the search restores exactly what is
				// displayed now.
				adapter.itemscopy = adapter.items;
				adapter.notifyDataSetChanged();
			}
			MyApp.getInstance().bundle = null;	
		}
	}

	/**
	 * Configures the in-layout header. In customer mode the title is the customer's last name and
	 * the left button goes back; otherwise it shows the orders title and the left button opens the
	 * slide menu. The right button opens OrderAddActivity.
	 */
	private void initHeader() {
		mobileHeader  = (MobileHeader)getView().findViewById(R.id.groupheader);
		if(fromCustomer){
			mobileHeader.setTitleText(customer.lastName);
			mobileHeader.setLeftButtonText(R.string.m_back);
			mobileHeader.setDisplayAsUpEnabled(true);
		}
		else{
			mobileHeader.setTitleText(R.string.order);
			mobileHeader.setLeftButtonImageBackgroundResource(R.drawable.btn_menu);
		}
		mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(fromCustomer){
					onBackPressed();
				}
				else{
					slideByMenu();
				}
			}
		});
		mobileHeader.setRightAsAdd(true);
		mobileHeader.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The customer name extra is the last name alone when firstName is null or the
				// literal text "null", and fullName() otherwise. The action-bar add item and the
				// empty-view button use the same rule.
				Intent _intent = new Intent(mActivity,OrderAddActivity.class);
				if(fromCustomer){
					_intent.putExtra("fromCustomer",true);
					_intent.putExtra("customerID",customer.customerId);
					if(customer.firstName!=null){
						if(customer.firstName.equals("null")){
							_intent.putExtra("customerName",customer.lastName);
						}
						else{
							_intent.putExtra("customerName",customer.fullName());
						}
					}
					else{
						_intent.putExtra("customerName",customer.lastName);
					}
				}
				else{
					_intent.putExtra("fromCustomer",false);
				}
				startActivityForResult(_intent, order_add);
			}
		});
		mobileHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	/**
	 * Wires the action bar only while the last pushed tag is "order" or "customerorder", so
	 * another fragment's menu is left alone. It shows the more, search and sort items, binds each
	 * to a MethodBuilder callback, then invalidates the menu so it is redrawn.
	 */
	@SuppressLint("NewApi")
	private void initBar () {
		if(mActivity.getLastPushed().equals("order")||mActivity.getLastPushed().equals("customerorder")){
			mActivity.hideAllItem();
			mActivity.setMoreItemVisible(true);
			mActivity.setSearchItemVisible(true);
			mActivity.setSortItemVisible(true);
			
			mActivity.setItemsSet(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					// The search view is collapsed and reconfigured with the activity's searchable
					// info each time the search item fires.
					mActivity.searchItem.collapseActionView();
					SearchView searchview = (SearchView) mActivity.searchItem.getActionView();
					searchview.setQueryHint(mActivity.getResources().getText(R.string.serach_order));
					
					searchview.setIconifiedByDefault(true);
					SearchManager mSearchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
					SearchableInfo info = mSearchManager.getSearchableInfo(mActivity.getComponentName());
					searchview.setSearchableInfo(info);
				    searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				    	
				    	@Override
				    	public boolean onQueryTextSubmit(String query) {
				    		
				    		return false;
				    	}
				    	
				    	@Override
				    	public boolean onQueryTextChange(String newText) {
				    		
				    		// Non-empty trimmed text filters through adapter.getSame, starting
				    		// from itemscopy, the full separated list. Clearing the text puts
				    		// itemscopy back. Either way the redraw is posted through the handler.
				    		String text = newText.toString().trim();
						 	 if(text != null&&!"".equals(text)){
						 		if(adapter!=null){
						 			adapter.getSame(adapter.itemscopy, text,listView);
						 			handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
						 		}
						 	 }else{
						 		 if(adapter!=null){
						 			adapter.setmObjects(adapter.itemscopy);
						 			handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
							 		 listView.setVisibility(View.VISIBLE);
						 		 }
						 	 }
				    		return false;
				    	}
				    });
				}
			});
			mActivity.setMoreSelected(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					Intent _intent = new Intent(mActivity,OrderAddActivity.class);
					if(fromCustomer){
						_intent.putExtra("fromCustomer",true);
						_intent.putExtra("customerID",customer.customerId);
						if(customer.firstName!=null){
							if(customer.firstName.equals("null")){
								_intent.putExtra("customerName",customer.lastName);
							}
							else{
								_intent.putExtra("customerName",customer.fullName());
							}
						}
						else{
							_intent.putExtra("customerName",customer.lastName);
						}
					}
					else{
						_intent.putExtra("fromCustomer",false);
					}
					startActivityForResult(_intent, order_add);
				}
			});
			mActivity.setSortSelected(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					// The sort item toggles the filter panel, using the panel's visibility as its
					// open state.
					if(order_brushView.getVisibility()==View.GONE){
						openDropdown();
					}
					else{
						closeDropdown();
					}
				}
			});
			mActivity.setHomeSelected(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					if(fromCustomer){
						onBackPressed();
					}
					else{
						slideByMenu();
					}
				}
			});
			if(fromCustomer){
				mActionBar.setTitle(customer.lastName);
			}
			else{
				mActionBar.setTitle(R.string.order);
			}
			mActivity.invalidateOptionsMenu();
		}
	}
	/**
	 * In customer mode the fragment pops itself, passes count back as the string extra
	 * "ordercount", and returns true to mark back as handled. In all-orders mode it returns false
	 * and leaves back handling to the caller.
	 */
	@Override
	public boolean onBackPressed() {
		if(fromCustomer){
			Bundle bundle = new Bundle();
			bundle.putString("ordercount", count+"");
			mActivity.popFragments(bundle);
			return true;
		}
		else{
			return false;
		}
	}
	
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void findViews() {
		txv_total = (TextView)getView().findViewById(R.id.txv_total);
		txv_month = (TextView) getView().findViewById(R.id.txv_month);
		listView = (SwipeListView) getView().findViewById(R.id.example_lv_list);
		ll_orderdataLayout = (LinearLayout) getView().findViewById(R.id.odersdata);
		loadingView = (LoadingView) getView().findViewById(R.id.orderloading);
		order_guide = getView().findViewById(R.id.order_guide);
		lv_taskarray = (ListView) getView().findViewById(R.id.lv_taskarray);
		btn_doneButton = (Button) getView().findViewById(R.id.btn_done);
		btn_cancelButton = (Button) getView().findViewById(R.id.btn_cancel);
		order_status_all  = getView().findViewById(R.id.order_status_all);
		checkBox = (CheckBox) getView().findViewById(R.id.ckbox);
		textView = (TextView) getView().findViewById(R.id.user_name_text);
		order_brushView = getView().findViewById(R.id.order_brush);
		order_brushbtn = getView().findViewById(R.id.brunchbtn);
	}
	
	/**
	 * Must run after findViews. Done applies the filter panel's selection and reloads; cancel
	 * closes the panel without changing brunch.
	 */
	private void addListeners() {
		// The empty click listener makes the filter panel clickable, so taps on it are not passed
		// to the list underneath.
		order_brushView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		btn_doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				closeDropdown();
				
			}
		});
		btn_cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeDropdown_cancel();
			}
		});
		
		textView.setText("     "+getString(R.string.order_all));
		lv_taskarray.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles one status row and keeps the 'all' checkbox in step with whether every
				// row is now selected.
				brushadapter.setIsSelected(position);
				if(brushadapter.isAllSelect()){
					checkBox.setChecked(true);
				}else{
					checkBox.setChecked(false);
				}
				brushadapter.notifyDataSetChanged();
				Util.SolveListViewAndScrollView(lv_taskarray);
			}
		});
		
		order_status_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the 'all' row clears every status when all are selected and selects
				// every status otherwise. It relies on array having been built by openDropdown
				// before the panel was shown.
				if(brushadapter.isAllSelect()){
					for(int i = 0 ;i<array.length;i++){
						brushadapter.setdisSelected(i);
						brushadapter.notifyDataSetChanged();
					}
					checkBox.setChecked(false);
				}
				else{
					for(int i = 0 ;i<array.length;i++){
						brushadapter.setSelected(i);
						brushadapter.notifyDataSetChanged();
					}
					checkBox.setChecked(true);
				}
				Util.SolveListViewAndScrollView(lv_taskarray);
		
			}
		});
		// Pull-to-refresh always reloads the first page, cursor 0, with the current selection,
		// replacing orderList1.
		listView.setAnimationTime(0);
		listView.setLockScrollWhileRefreshing(false);
		listView.setOnRefreshListener(new SwipeListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				buildOrderList(((MyApp) mActivity.getApplication()).getAuthToken(),0,brunch);
			}
		});
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			// Gives live feedback while a row is dragged. List positions run one ahead of adapter
			// indices, so the row's view is found through position minus the first visible
			// position, and its order through getItem(position - 1). Distances are measured
			// against the row width h, with two thirds in integer math. With h = 720, a drag of
			// 180 to 480 picks the near target and 480 to 720 the far target; under 180,
			// swipestatus is left at -1 so the release does nothing.
			@Override
			public void onMove(int position, float x) {
				if(adapter.orderStrings!=null){
					if(listView.getChildAt(position - listView.getFirstVisiblePosition()) != null&&listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.back) != null){
						final View view = listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.back);
						final View view2 = listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.backright);
						final Button button  = (Button) listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.example_row_b_action_3);
						final Button button2 =(Button)listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.example_row_b_action_right_1);
						final ImageView imageView  = (ImageView)listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.example_row_b_action_2);
						final ImageView imageView2 =(ImageView)listView.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.example_row_b_action_right_2);
						final int h = listView.getChildAt(position - listView.getFirstVisiblePosition()).getWidth();
						if(position<=adapter.getCount()){
							Order order  = adapter.getItem(position - 1);
							// A rightward drag (x > 0) uses directions 1 and 2 and draws on the
							// left back view; a leftward drag uses directions 3 and 4 on the right
							// back view.
							if (x > 0) {
								if(x < h/3*2){
									if(x >= h*0.25 && x <= h/3*2){
										int status =  gettoSwipeStatus(Integer.parseInt(order.status),1);
										listView.setswipestatus(status);
										button.setText(adapter.orderStrings[status]);
										// swipecolor is offset by one because index 0 is the
										// neutral color used below the threshold. swipedrawable
										// and orderStrings are indexed by status directly.
										view.setBackgroundResource(CommonValue.swipecolor[status+1]);
										imageView.setBackgroundResource(CommonValue.swipedrawable[status]);
										listView.setdismiss(true);
									}else{
										// Below the threshold the background returns to the
										// neutral color and dismiss is disabled. The label and
										// icon still preview the status that a longer drag would
										// pick.
										view.setBackgroundResource(CommonValue.swipecolor[0]);
										listView.setdismiss(false);
										listView.setswipestatus(-1);
										button.setText(adapter.orderStrings[gettoSwipeStatus(Integer.parseInt(order.status),1)]);
										imageView.setBackgroundResource(CommonValue.swipedrawable[gettoSwipeStatus(Integer.parseInt(order.status),1)]);
									}
								}else{
									if(x >= h/3*2 && x <= h){
										int status = gettoSwipeStatus(Integer.parseInt(order.status),2);
										listView.setswipestatus(status);
										button.setText(adapter.orderStrings[status]);
										view.setBackgroundResource(CommonValue.swipecolor[status+1]);
										imageView.setBackgroundResource(CommonValue.swipedrawable[status]);
										listView.setdismiss(true);
									}else{
										view.setBackgroundResource(CommonValue.swipecolor[0]);
										listView.setdismiss(false);
										listView.setswipestatus(-1);
										button.setText(adapter.orderStrings[gettoSwipeStatus(Integer.parseInt(order.status),2)]);
										imageView.setBackgroundResource(CommonValue.swipedrawable[gettoSwipeStatus(Integer.parseInt(order.status),2)]);
									}
								}
							} 
							else if (x < 0) {
								if(Math.abs(x) < h/3*2){
									if(Math.abs(x) >= h*0.25 && Math.abs(x) <= h/3*2){
										int status =  gettoSwipeStatus(Integer.parseInt(order.status),3);
										listView.setswipestatus(status);
										button2.setVisibility(View.VISIBLE);
										button2.setText(adapter.orderStrings[status]);
										view2.setBackgroundResource(CommonValue.swipecolor[status+1]);
										imageView2.setBackgroundResource(CommonValue.swipedrawable[status]);
										listView.setdismiss(true);
									}else{
										view2.setBackgroundResource(CommonValue.swipecolor[0]);
										listView.setdismiss(false);
										listView.setswipestatus(-1);
										button2.setText(adapter.orderStrings[gettoSwipeStatus(Integer.parseInt(order.status),3)]);
										imageView2.setBackgroundResource(CommonValue.swipedrawable[gettoSwipeStatus(Integer.parseInt(order.status),3)]);
									}
								}
								else{
									if(Math.abs(x) >= h/3*2 && Math.abs(x) <= h){
										int status = gettoSwipeStatus(Integer.parseInt(order.status),4);
										listView.setswipestatus(status);
										button2.setVisibility(View.VISIBLE);
										button2.setText(adapter.orderStrings[status]);
										view2.setBackgroundResource(CommonValue.swipecolor[status+1]);
										imageView2.setBackgroundResource(CommonValue.swipedrawable[status]);
										listView.setdismiss(true);
									}else{
										view2.setBackgroundResource(CommonValue.swipecolor[0]);
										listView.setdismiss(false);
										listView.setswipestatus(-1);
										imageView2.setBackgroundResource(CommonValue.swipedrawable[gettoSwipeStatus(Integer.parseInt(order.status),4)]);
										button2.setText(adapter.orderStrings[gettoSwipeStatus(Integer.parseInt(order.status),4)]);
									}
								}
								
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
		
			// Runs only when the drag ended inside a threshold zone, that is, when swipestatus is
			// not -1. For each dismissed row it writes the new status onto the order in place and
			// sends it with OrderNet.update. The list is redrawn at once, before the server
			// answers, and regrouped on success.
			@Override
			public void onDismiss(int[] reverseSortedPositions,int[] reverseSorteStatus) {
				if(listView.getswipestatus()!=-1){
					for(int i = 0;i<reverseSortedPositions.length;i++){
						// Positions are list positions, one ahead of adapter.items, hence the
						// minus one.
						Order order = adapter.items.get(reverseSortedPositions[i]-1);
						OrderNet orderNet = new OrderNet(mActivity,((MyApp) mActivity.getApplication()).getAuthToken());
						order.status = reverseSorteStatus[i]+"";
						// id, up and down are captured before update and written back onto the
						// same order right after the call returns. The local order therefore keeps
						// these values whatever update does to the object it is given.
						String id = order.getId();
						List<UserInfo> up = order.getUp();
						List<UserInfo> down = order.getDown();
						orderNet.update(order.id, order, new RESTListener() {
							
							@Override
							public void onSuccess(Object response) {
								// On success the order already carries its new status. Stripping
								// separators, re-sorting, filtering and regrouping moves it under
								// its new status header, or drops it if that status is not
								// selected.
								adapter.items = onlyitem(adapter.items,null);
								Collections.sort(adapter.items, new PinyinComparator());
								adapter.items = brunchorder(adapter.items);
								ArrayList<Order> list = adapter.items;
								adapter.items = new  ArrayList<Order>();
								adapter.mSeparatorsSet.clear();
								for(int i = 0; i < list.size(); i ++){
									if(i == 0){
										adapter.addSeparatorItem(list.get(i));
										adapter.addItem(list.get(i));
									}else{
										String catalog = list.get(i).status;
										String lastCatalog = list.get(i - 1).status;
										if(catalog.equals(lastCatalog)){
											adapter.addItem(list.get(i));
										}else{
											adapter.addSeparatorItem(list.get(i));
											adapter.addItem(list.get(i));
										}
									}
								}
								adapter.itemscopy = adapter.items;
								adapter.notifyDataSetChanged();
							}
							
							@Override
							public void onError(Object response) {
								((MyApp) mActivity.getApplication()).showToastMessage("修改状态失败请重试");
							}
						});
						order.setId(id);
						order.setUp(up);
						order.setDown(down);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Maps a current status and a swipe direction to a target status, with n =
	 * adapter.orderStrings.length. Direction 1 steps up (the last status goes to 4), 2 jumps to 4
	 * (or from 4 to 5), 3 steps down (0 wraps to n-1), and 4 jumps to n-1 (or from n-1 to n-2).
	 * With n = 6 and status 2, directions 1 to 4 give 3, 4, 1 and 5; any other direction gives 0.
	 */
	private int gettoSwipeStatus(int status,int leftorrignt) {
		int afterstatus = 0;
		switch (leftorrignt) {
		case 1:
			if(status==(adapter.orderStrings.length-1)){
				afterstatus = 4;
			}
			else{
				afterstatus = status+1;
			}
			break;
		case 2:
			if(status==4){
				afterstatus = status+1;
			}
			else{
				afterstatus = 4;
			}
			break;
		case 3:
			if(status==0){
				afterstatus = adapter.orderStrings.length-1;
			}
			else{
				afterstatus = status-1;
			}
			break;
		case 4:
			if(status==(adapter.orderStrings.length-1)){
				afterstatus = status-1;
			}
			else{
				afterstatus = adapter.orderStrings.length-1;
			}
			break;
		}
		return afterstatus;
	}

	/**
	 * The selected status indices used by brunchorder. buildOrderList replaces this list, and so
	 * does the filter panel's selection when it closes with done.
	 */
	ArrayList<Integer> brunch = new ArrayList<Integer>();
	
	/**
	 * All orders fetched so far, across pages. It is reset when a load starts from cursor 0, and
	 * each new page is appended to it.
	 */
	ArrayList<Order> orderList1 = new ArrayList<Order>();
	/**
	 * Removes separator rows by asking the adapter for each index's view type, with type 0 treated
	 * as a separator. item must be the adapter's current list, or the indices will not line up. A
	 * non-null order is also removed by equals. The result is a shallow copy, so the orders
	 * themselves are shared.
	 */
	public ArrayList<Order> onlyitem(ArrayList<Order> item, Order order){
		int count = item.size();
		ArrayList<Order> item1 = new ArrayList<Order>();
		for(int i=0;i<count;i++){
			if(adapter.getItemViewType(i)!=0){
				item1.add(item.get(i));
			}
		}
		if(order!=null){
			item1.remove(order);
		}
		return (ArrayList<Order>) item1.clone();
	}
	
	/**
	 * Builds the filter panel's rows, each a map of "content" (the status label) and "isselected"
	 * ("true" or "false"), plus a fresh OrderBrushLayoutAdapter, so unsaved choices from a
	 * cancelled panel are discarded. A row is selected when its index is in brunch. Five labels
	 * with brunch [0, 1, 2, 3] give rows 0 to 3 selected and row 4 not, and the 'all' box stays
	 * unchecked because the sizes differ.
	 */
	public void buildList(){
		ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>(); 
		// With no selection list, every label starts selected and the 'all' box is checked.
		if(brunch==null){
				if(array==null){
					MyApp.getInstance().fetchConfig();
				}
			for(String str : array){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("content", str);
				map.put("isselected", "true");
				checkBox.setChecked(true);
				_list.add(map);
			}
		}
		else{
			
			int j;
			if(array.length == brunch.size()){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
			for(int i=0;i<array.length;i++){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("content", array[i]);
				for(j=0;j<brunch.size();j++){
					if(i==brunch.get(j)){
						map.put("isselected", "true");
						break;
					}
				}	
				if(map.get("isselected") == null){
					map.put("isselected", "false");
				}
				_list.add(map);
			}
		 }
		brushadapter = new OrderBrushLayoutAdapter(mActivity,_list);  
		lv_taskarray.setAdapter(brushadapter);
		Util.SolveListViewAndScrollView(lv_taskarray);
	}
	
	/**
	 * Orders by status string in plain lexicographic order, with null statuses last, so "10" sorts
	 * before "2". The separator loops only need equal statuses to end up adjacent.
	 */
	public  class PinyinComparator implements Comparator<Order> {

		public int compare(Order o1, Order o2) {
			String str1 = o1.status;
			String str2 = o2.status;
			if (str1!=null&&str2!=null){
				return str1.compareTo(str2);
			}
			else if (str1==null&&str2==null){
				return 0;
			}
			else{
				return str1==null ? 1 : -1;
			}
			
		}
	}
 
	protected static final int NOTIFY_DATA_CHANGE = 3;
	
	/**
	 * Defers adapter redraws to the looper of the thread that created the fragment, through the
	 * NOTIFY_DATA_CHANGE message. Other message codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case NOTIFY_DATA_CHANGE:
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/**
	 * Creates the placeholder shown when the list adapter is empty. It has an add-order button
	 * with the same extras as the header button and a background image kept in MyApp's bitmap
	 * cache under a fixed key, so the image is decoded once. Must run after findViews, since it
	 * attaches the view to listView's parent before registering it with setEmptyView.
	 */
	public void setempty(){
		emptyView=LayoutInflater.from(mActivity).inflate(R.layout.emptyview,null);
		Button button = (Button) emptyView.findViewById(R.id.emptyview_button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(mActivity,OrderAddActivity.class);
				if(fromCustomer){
					_intent.putExtra("fromCustomer",true);
					_intent.putExtra("customerID",customer.customerId);
					if(customer.firstName!=null){
						if(customer.firstName.equals("null")){
							_intent.putExtra("customerName",customer.lastName);
						}
						else{
							_intent.putExtra("customerName",customer.fullName());
						}
					}
					else{
						_intent.putExtra("customerName",customer.lastName);
					}
				}
				else{
					_intent.putExtra("fromCustomer",false);
				}
				startActivityForResult(_intent, order_add);
			}
		});
		button.setText(R.string.order_add);
		Bitmap  tBitmap;
		if(MyApp.getCache().isCached("R.drawable.orderempty")){
			tBitmap = MyApp.getCache().get("R.drawable.orderempty");
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		}
		else{
			tBitmap = BitmapManager.readBitMap(getActivity(), R.drawable.orderempty, null);
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
			MyApp.getCache().put("R.drawable.orderempty", tBitmap);
		}
		
		((ViewGroup)listView.getParent()).addView(emptyView,new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); 
		listView.setEmptyView(emptyView);
	}
	
	private String [] array = null;
	
	/**
	 * Opens the filter panel only if it is hidden. The label array is built lazily from the
	 * "order" config; if the config is still missing, it triggers a fetch and returns without
	 * opening, so the user has to tap again. Once opened, the panel grows vertically from zero
	 * over 500 ms.
	 */
	private void openDropdown() {
		if(order_brushView.getVisibility()!=View.VISIBLE){
			if(array==null){
				configs = ((MyApp) mActivity.getApplication()).getCategoryConfig("order");
				if(configs==null){
					MyApp.getInstance().fetchConfig();
					return;
				}
				array = new String[configs.size()];
				for(int i =0;i<configs.size();i++){
					array[i] = configs.get(i).config_value;
				}
			}
			buildList();
			ScaleAnimation anim = new ScaleAnimation(1f, 1f, 0f, 1f);
			anim.setDuration(500); 
			order_brushView.startAnimation(anim);
			order_brushView.setVisibility(View.VISIBLE);
			order_brushbtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Applies the panel. When the 500 ms shrink ends, it takes the adapter's selection as brunch,
	 * reloads the first page and hides the panel. Hiding waits for the animation end so the shrink
	 * stays visible.
	 */
	private void closeDropdown() {
		if(order_brushView.getVisibility()==View.VISIBLE){
			ScaleAnimation anim = new ScaleAnimation(1f, 1f, 1f, 0f);
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener(){  
				 
			    @Override  
			    public void onAnimationStart(Animation arg0) {}  
			    @Override  
			    public void onAnimationRepeat(Animation arg0) {}  
			    @Override  
			    public void onAnimationEnd(Animation arg0) { 
					brunch = brushadapter.getSelect();
					buildOrderList(((MyApp) mActivity.getApplication()).getAuthToken(),0,brunch);
					order_brushView.setVisibility(View.GONE);
					order_brushbtn.setVisibility(View.GONE);
			    }
			});  
			order_brushView.startAnimation(anim);
			
		}
		
	}
	
	/**
	 * Closes without applying. brunch is unchanged, and the next open rebuilds the rows from it.
	 */
	private void closeDropdown_cancel() {
		if(order_brushView.getVisibility()==View.VISIBLE){
			ScaleAnimation anim = new ScaleAnimation(1f, 1f, 1f, 0f);
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener(){  
				 
			    @Override  
			    public void onAnimationStart(Animation arg0) {}  
			    @Override  
			    public void onAnimationRepeat(Animation arg0) {}  
			    @Override  
			    public void onAnimationEnd(Animation arg0) { 
			    	order_brushView.setVisibility(View.GONE);
					order_brushbtn.setVisibility(View.GONE);
			    }
			});  
			order_brushView.startAnimation(anim);
		}
		
	}
	 /**
	  * States for the guide-overlay gesture: no gesture yet, last step horizontal, last step
	  * vertical.
	  */
	 private static final int ORDERS_TOUCH_NO = 0;  
	 private static final int ORDERS_TOUCH_LEFT = 1;
	 private static final int ORDERS_TOUCH_RIGHT = 2;
	 private int touchSlop;  
	 int touchState = ORDERS_TOUCH_NO;  
	 private float lastMotionX;  
	 private float lastMotionY;  
	/**
	 * Fetches one page and rebuilds the list. x is the paging cursor: 0 means the first page, sent
	 * as a null end id, and replaces orderList1; any other value is sent as a decimal string and
	 * the page is appended. All-orders mode queries OrderNet; customer mode queries CustomerNet
	 * for customer.id and copies the customer's names onto each order. The data-change flag is
	 * cleared right after the request is issued, not when the server answers.
	 */
	public void buildOrderList(String _taken,final int x,final ArrayList<Integer> brunch){
		this.brunch = brunch;
		if(!fromCustomer){
			final OrderNet orderNet = new OrderNet(mActivity,_taken);
			String end_id = null;
			if(x==0){
				
			}
			else{
				end_id = x+"";
			}
			orderNet.queryList_V4(end_id,new RESTListener() {
				
				@SuppressLint("NewApi")
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object response) {
					loadingView.setVisibility(View.GONE);
					List<Order> orderList = orderNet.getOrderList();
					if(x==0){
						orderList1  = new ArrayList<Order>();
					}
					count = orderList1.size();
					// The totals arrive from the server as strings and replace the local values.
					// Double.parseDouble throws on null or non-numeric text.
					total_all = Double.parseDouble(orderNet.getOrderCount());
					total_month = Double.parseDouble(orderNet.getOrderMonthCount());
					for(int i =0;i<orderList.size();i++){
						orderList1.add(orderList.get(i));
					}
					NumberFormat nf = NumberFormat.getInstance();  
					nf.setMaximumFractionDigits(5);
					txv_total.setText("¥"+nf.format(total_all));
					txv_month.setText("¥"+nf.format(total_month));
					ArrayList<Order> list = new ArrayList<Order>();
					// An existing adapter gets a sorted copy of orderList1, while the first load
					// sorts orderList1 itself and creates the adapter from a copy. The adapter is
					// assigned before brunchorder runs, because brunchorder skips filtering while
					// adapter is null.
					if(adapter != null){
						adapter.items = (ArrayList<Order>) orderList1.clone();
						Collections.sort(adapter.items, new PinyinComparator());
						adapter.items= brunchorder(adapter.items);
						list = adapter.items;
						adapter.items = new  ArrayList<Order>();
						adapter.mSeparatorsSet.clear();
						for(int i = 0; i < list.size(); i ++){
							if(i == 0){
								adapter.addSeparatorItem(list.get(i));
								adapter.addItem(list.get(i));
							}else{
								String catalog = list.get(i).status;
								String lastCatalog = list.get(i - 1).status;
								if(catalog.equals(lastCatalog)){
									adapter.addItem(list.get(i));
								}else{
									adapter.addSeparatorItem(list.get(i));
									adapter.addItem(list.get(i));
								}
							}
						}
					}else{
						if(orderList1!=null){
							Collections.sort(orderList1, new PinyinComparator());
							adapter = new OrderAdaptertest(mActivity,(ArrayList<Order>) orderList1.clone(),OrdersManagerFragment.this);
							listView.setAdapter(adapter);
							
							adapter.items= brunchorder(adapter.items);
							
							list = adapter.items;
							adapter.items = new  ArrayList<Order>();
							adapter.mSeparatorsSet.clear();
							for(int i = 0; i < list.size(); i ++){
								if(i == 0){
								  adapter.addSeparatorItem(list.get(i));
								  adapter.addItem(list.get(i));
							   }else{
								  String catalog = list.get(i).status;
								  String lastCatalog = list.get(i - 1).status;
								  if(catalog.equals(lastCatalog)){
									  adapter.addItem(list.get(i));
								  }else{
									  adapter.addSeparatorItem(list.get(i));
									  adapter.addItem(list.get(i));
								  }	
							}
								
						}
						}
					}
					adapter.itemscopy = adapter.items;
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					// Having orders but receiving an empty page means paging has reached the end,
					// which is reported with a toast.
					if(orderList1.size()!=0&&orderList.size()==0){
						((MyApp) mActivity.getApplication()).showToastMessage(getString(R.string.xlistview_lastone));
					}
				}
				
				@Override
				public void onError(Object response) {
					// A failed load still ends the refresh animation and hides the loading view,
					// then shows the error response's text.
					listView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);
					((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
				}
			});
			MyApp myapp = (MyApp)mActivity.getApplication();
			myapp.setDataChange(false);
		}
		else{
			final CustomerNet customerNet = new CustomerNet(mActivity,getAuthToken());
			String end_id = null;
			
			if(x==0){
				
			}
			else{
				end_id = x+"";
			}
			customerNet.queryOrders(customer.id,end_id,new RESTListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object response) {
					loadingView.setVisibility(View.GONE);
					List<Order> orderList = customerNet.getOrderList();
					if(x==0){
						orderList1  = new ArrayList<Order>();
					}
					// Here count is the server's total for this customer, not the number of orders
					// loaded.
					count = Integer.parseInt(customerNet.getOrderTotal());
					total_all = Double.parseDouble(customerNet.getOrderCount());
					total_month = Double.parseDouble(customerNet.getOrderMonthCount());
					for(int i =0;i<orderList.size();i++){
						orderList.get(i).setFirstname(customer.firstName);
						orderList.get(i).setLastname(customer.lastName);
						orderList1.add(orderList.get(i));
					}
					NumberFormat nf = NumberFormat.getInstance();  
					nf.setMaximumFractionDigits(5);
					txv_total.setText("¥"+nf.format(total_all));
					txv_month.setText("¥"+nf.format(total_month));
					ArrayList<Order> list = new ArrayList<Order>();
					if(adapter != null){
						adapter.items = (ArrayList<Order>) orderList1.clone();
						Collections.sort(adapter.items, new PinyinComparator());
						adapter.items= brunchorder(adapter.items);
						list = adapter.items;
						adapter.items = new  ArrayList<Order>();
						adapter.mSeparatorsSet.clear();
						for(int i = 0; i < list.size(); i ++){
							if(i == 0){
								adapter.addSeparatorItem(list.get(i));
								adapter.addItem(list.get(i));
							}else{
								String catalog = list.get(i).status;
								String lastCatalog = list.get(i - 1).status;
								if(catalog.equals(lastCatalog)){
									adapter.addItem(list.get(i));
								}else{
									adapter.addSeparatorItem(list.get(i));
									adapter.addItem(list.get(i));
								}
							}
						}
					}else{
						Collections.sort(orderList1, new PinyinComparator());
						adapter = new OrderAdaptertest(mActivity,(ArrayList<Order>) orderList1.clone(),OrdersManagerFragment.this);
						listView.setAdapter(adapter);
						adapter.items= brunchorder(adapter.items);
						list = adapter.items;
						adapter.items = new  ArrayList<Order>();
						adapter.mSeparatorsSet.clear();
						  for(int i = 0; i < list.size(); i ++){
							  if(i == 0){
								  adapter.addSeparatorItem(list.get(i));
								  adapter.addItem(list.get(i));
							  }else{
								  String catalog = list.get(i).status;
								  String lastCatalog = list.get(i - 1).status;
								  if(catalog.equals(lastCatalog)){
									  adapter.addItem(list.get(i));
								  }else{
									  adapter.addSeparatorItem(list.get(i));
									  adapter.addItem(list.get(i));
								  }	
							}
								
						}
					}
					adapter.itemscopy = adapter.items;
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					if(orderList1.size()!=0&&orderList.size()==0){
						((MyApp) mActivity.getApplication()).showToastMessage(getString(R.string.xlistview_lastone));
					}
				}
				
				@Override
				public void onError(Object response) {
					listView.onRefreshComplete();
					loadingView.setVisibility(View.GONE);
					((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
				}
			});
			MyApp myapp = (MyApp)mActivity.getApplication();
			myapp.setDataChange(false);
		}
		
	}
	
	
	private Runnable onRefreshComplete;
	
	/**
	 * Dispatches on resultCode, not requestCode: 1 (order_add) inserts a new order and 3 replaces
	 * an edited one. Null data and any other code do nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		if(data!=null){
			bundle = data.getExtras();
		}
		else{
			return;
		}
		
		switch (resultCode) {
		case order_add:
			Order order = (Order) bundle.getSerializable("arrayList");
			// Separators are stripped before the new order goes in at index 0, and sorting then
			// moves it into its status group. count grows by one and the totals grow by the
			// order's price, the month total only when its creation year and month match today.
			adapter.items = onlyitem(adapter.items,null);
			adapter.items.add(0, order);
			count++;
			int create_year = Integer.parseInt(order.order_created.split("-")[0]);
			int create_month = Integer.parseInt(order.order_created.split("-")[1]);
			Date date = Util.getSystemDateTime();
			if(Integer.parseInt(Util.DateTimeToString(date).split("-")[0])==create_year&&Integer.parseInt(Util.DateTimeToString(date).split("-")[1])==create_month){
				total_month +=  Double.parseDouble(order.price);
			}
			total_all = total_all+Double.parseDouble(order.price);
			NumberFormat nf = NumberFormat.getInstance();  
			nf.setMaximumFractionDigits(5);
			txv_total.setText("¥"+nf.format(total_all));
			txv_month.setText("¥"+nf.format(total_month));
			Collections.sort(adapter.items, new PinyinComparator());
			adapter.items = brunchorder(adapter.items);
			ArrayList<Order> list = adapter.items;
			adapter.items = new  ArrayList<Order>();
			adapter.mSeparatorsSet.clear();
			  for(int i = 0; i < list.size(); i ++){
				  if(i == 0){
					  adapter.addSeparatorItem(list.get(i));
					  adapter.addItem(list.get(i));
				  }else{
					  String catalog = list.get(i).status;
					  String lastCatalog = list.get(i - 1).status;
					  if(catalog.equals(lastCatalog)){
						  adapter.addItem(list.get(i));
					  }else{
						  adapter.addSeparatorItem(list.get(i));
						  adapter.addItem(list.get(i));
					  }
				  }
			  }
			adapter.itemscopy = adapter.items;
			adapter.notifyDataSetChanged();
			break;
		case 3:
			Order order2 = (Order) bundle.getSerializable("order");
			if(order2!=null){
				// order_id is read as a position in the separated list, so the replacement happens
				// before onlyitem strips separators. Unlike onResume, the edited order keeps its
				// own id.
				Order order1 = adapter.items.get(bundle.getInt("order_id"));
				adapter.items.set(bundle.getInt("order_id"), order2);
				adapter.items= onlyitem(adapter.items,null);
				int create_year1 = Integer.parseInt(order2.order_created.split("-")[0]);
				int create_month1 = Integer.parseInt(order2.order_created.split("-")[1]);
				Date date1 = Util.getSystemDateTime();
				if(Integer.parseInt(Util.DateTimeToString(date1).split("-")[0])==create_year1&&Integer.parseInt(Util.DateTimeToString(date1).split("-")[1])==create_month1){
						total_month = total_month+Double.parseDouble(order2.price) - Double.parseDouble(order1.price);	
				}
				total_all = total_all+Double.parseDouble(order2.price) - Double.parseDouble(order1.price);
				NumberFormat nf1 = NumberFormat.getInstance();  
				nf1.setMaximumFractionDigits(5);
				txv_total.setText("¥"+nf1.format(total_all));
				txv_month.setText("¥"+nf1.format(total_month));
				Collections.sort(adapter.items, new PinyinComparator());
				adapter.items = brunchorder(adapter.items);
				ArrayList<Order> list1 = adapter.items;
				adapter.items = new  ArrayList<Order>();
				adapter.mSeparatorsSet.clear();
				  for(int i = 0; i < list1.size(); i ++){
					  if(i == 0){
						  adapter.addSeparatorItem(list1.get(i));
						  adapter.addItem(list1.get(i));
					  }else{
						  String catalog = list1.get(i).status;
						  String lastCatalog = list1.get(i - 1).status;
						  if(catalog.equals(lastCatalog)){
							  adapter.addItem(list1.get(i));
						  }else{
							  adapter.addSeparatorItem(list1.get(i));
							  adapter.addItem(list1.get(i));
						  }
					  }
				  }
				adapter.itemscopy = adapter.items;
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	// Keeps only the orders whose status is one of the selected branches.
	public ArrayList<Order>  brunchorder (ArrayList<Order> item){
		// Returns the list untouched while adapter or brunch is null. Otherwise it compares each
		// status with the decimal string of each selected index, scanning orders in their given
		// order so a prior sort survives. With brunch [0, 2], statuses "0", "1", "2" keep "0" and
		// "2". An order is added once per matching entry.
		ArrayList<Order> copy = new ArrayList<Order>();
		if(adapter==null||brunch==null){
			return item;
		}
		else{
			for(int i=0;i<item.size();i++){
				for(int j=0;j<brunch.size();j++){
					if(( ""+String.valueOf(brunch.get(j))+"").equals(item.get(i).status)){
						copy.add(item.get(i));
					}
				}
			}
			item = copy;
			return item;
		}
	}
	
}
