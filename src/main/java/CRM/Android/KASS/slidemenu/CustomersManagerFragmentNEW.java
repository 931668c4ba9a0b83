/*
 * Shows a salesperson's customers in two tabs, a sortable list and a map, inside one fragment. The
 * list comes from CustomerNet.queryAll. Each customer gets a pinyin key, the list is sorted by
 * that key, and an alphabet side bar jumps to the first key that starts with the touched letter.
 * Text search, the group dropdown and a distance/days filter dialog each replace the adapter's
 * objects and then refresh through the handler. The map tab walks the adapter's customers one
 * index at a time. A customer with stored coordinates is placed at once; a customer with only an
 * address is geocoded, and the geocode callback continues the walk. When the walk ends,
 * initOverlay draws a marker per customer. A Baidu LocationClient keeps locData current, which the
 * distance filter and map centring read.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.CustomerAddActivity;
import CRM.Android.KASS.NEW.CustomerMkxActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.SystemContactsActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CustomerAdapter;
import CRM.Android.KASS.adapter.CustomerGroupAdapter;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerGroupNet;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.CustomerSMSNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlphabetSideBar;
import CRM.Android.KASS.views.AlphabetSideBar.OnTouchingLetterChangedListener;
import CRM.Android.KASS.views.LoadingDialog;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.views.MenuDialog;
import CRM.Android.KASS.util.BitmapManager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Registers itself as the side bar's letter listener and owns the TabManager that switches between
 * the "list" and "map" tabs. Most state is shared by the list path and the map path. The shared
 * fields are customers, customersgroup, customersmap, the index stack and the filter values. Views
 * are looked up in findViews, so any method that touches them must run after onActivityCreated.
 */
@SuppressLint("NewApi")
public class CustomersManagerFragmentNEW extends BaseFragment implements
		OnTouchingLetterChangedListener {

	protected static final int DIALOG_ADD = 1;
	/**
	 * Message code the handler turns into a new CustomerAdapter over customers. It also clears the
	 * app's data-change flag.
	 */
	protected static final int GET_DATA_SUCCESS = 2;
	/**
	 * Message code sent after a search or filter has replaced the adapter's objects, so the list
	 * redraws on the handler's thread.
	 */
	protected static final int NOTIFY_DATA_CHANGE = 3;
	private CustomerAdapter adapter;
	public AlphabetSideBar alphabetSideBar;
	/**
	 * Full customer list from the last successful queryAll, sorted by pinyin key. Search and
	 * filter fall back to it whenever no group is selected.
	 */
	private ArrayList<Customer> customers;
	private PullToRefreshListView lv_customers;
	/**
	 * Letter bubble shown while a finger is on the side bar. overlayThread hides it one second
	 * after the last letter change.
	 */
	private TextView overlay;
	/**
	 * Appears on the map only when a tap hits more than one marker. It lists their last names
	 * through locAdapter, in the same order as mover.
	 */
	private ListView listView;//地图模式搜索列表
	private OverlayThread overlayThread = new OverlayThread();
	//部分框
	View customer_gView;
	View emptyView;
	/**
	 * Customer last chosen on the map, either by a marker tap or by a row of the overlap list. The
	 * detail button and the phone label act on it and do nothing while it is null.
	 */
	private Customer customer;
	private ListView lv_customergroup;
	/**
	 * Snapshot of the adapter's customers taken when a group is picked in brunsh, and set to null
	 * when "all" is picked. Whenever the adapter holds customer ids, search and the filter dialog
	 * start from this list instead of customers.
	 */
	private ArrayList<Customer> customersgroup=new ArrayList<Customer>();
	/**
	 * Customers placed on the map by the current walk, in walk order. initOverlay adds markers in
	 * this same order, so a marker's tap index in MyOverlay.onTap(int) is also its index here.
	 */
	private ArrayList<Customer> customersmap=new ArrayList<Customer>();
	private CustomerGroupAdapter groupadapter;
	private AsyncTask<Customer, Integer, Customer> at;
	public LoadingDialog loadingDialog;
	LoadingView loadingView;
	/**
	 * True from the start of queryAll until its success or error callback. The map tab reads it
	 * through DataLoading and does nothing while a load is running.
	 */
	private boolean isloading = false;
	LinearLayout detailLayout;
	private EditText txt_search;
	private Button searchbButton;
	private Button detailbtn;
	protected int cur_delete_position = 0;
	/**
	 * Maps a group id to the raw customer-ids string from the rename/edit result (case 9). The
	 * whole map is handed to groupadapter after each change.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Button btn_customergroup;
	private LinearLayout listlayout;
	private LinearLayout mapll;
	private View indicator1;
	private View indicator2;
	private FragmentTabHost mTabHost;
	private AutoCompleteTextView keyEditText;
	protected static final String Tag = CustomersManagerFragmentNEW.class
			.getSimpleName();
	View cancelView;
	private String[] groupList;
	/**
	 * Index stack for the map walk. The top is the adapter position being placed. Each step pushes
	 * top + 1 and never pops, so after a full walk over n customers it holds 0..n.
	 */
	private Stack<Integer> list;
	private EditText city;
	private View.OnClickListener onselect;
	
	/**
	 * 拨打电话---短信
	 */
	private  TextView address;
	private  TextView name;
	private  TextView phone;
	public LinearLayout getDetailLayout() {
		return detailLayout;
	}

	public void setDetailLayout(LinearLayout detailLayout) {
		this.detailLayout = detailLayout;
	}

	public ArrayAdapter<String> getLocAdapter() {
		return locAdapter;
	}

	public void setLocAdapter(ArrayAdapter<String> locAdapter) {
		this.locAdapter = locAdapter;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Set in onActivityCreated and left as is afterwards. getInstance returns null until a
	 * fragment has reached that point.
	 */
	private static CustomersManagerFragmentNEW mInstance =null;
	public static CustomersManagerFragmentNEW getInstance(){
		return mInstance;
	}
	/**
	 * 百度地图
	 */
	LocationClient mLocClient;
	/**
	 * Latest fix written by MyLocationListenner. The distance filter builds the device point from
	 * its latitude and longitude, and the location overlay draws it.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;
	TabManager mTabManager;
	MyLocationMapView mMapView = null;
	private MapController mMapController = null;// 地图控制器
	Button requestLocButton = null;
	/**
	 * These two flags together decide when a fix moves the map. It moves on the first fix after
	 * the map exists, and on any fix after requestLocClick. Otherwise only the marker is updated.
	 */
	boolean isRequest = false;// 是否手动触发请求定位
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Radius in metres picked in the filter dialog: 1000, 5000, 10000, 25000 or 50000. Null means
	 * no distance limit, and it is also the state of the first image.
	 */
	private Integer distance = null;
	/**
	 * Maximum days since last_send picked in the filter dialog: 0, 5, 10, 25 or 50. Null means no
	 * day limit, and it is also the state of the last image.
	 */
	private Integer days = null;
	/**
	 * Geocoder created by initsearch each time the map tab is opened. fetchMapXY and
	 * searchButtonProcess need it set.
	 */
	private MKSearch mSearch = null;
	private ArrayAdapter<String> sugAdapter = null;
	private ArrayAdapter<String> locAdapter = null;
	private int load_Index = 0;

	/** mover用来保存同一点范围内的所有客户 */
	public ArrayList<Customer> mover = null;
	Fragment fragmentTab1 = new FragmentTab1();
	Fragment fragmentTab2 = new FragmentTab2();
	Dialog dialog=null;
	/**
	 * Application object taken in onCreateView. It holds the shared BMapManager that initsearch
	 * binds to and that onDestroy tears down.
	 */
	private MyApp app ;
	/**
	 * 百度地图-退出
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		if (app.getmBMapManager() != null) {
			app.getmBMapManager().destroy();
			app.setmBMapManager(null);
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		if (app.getmBMapManager() == null) {
			app.getmBMapManager().stop();
		}
	}

	/**
	 * View 转bitmap 方法
	 * @param view
	 * @return
	 */
	public Bitmap getBitmapFromView(View view) {
		view.destroyDrawingCache();
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}
	
	

	// 是否正在加载数据
	private boolean DataLoading() {
		return isloading;
	}

	/**
	 * 地理编码模糊搜索
	 */
	private void initsearch() {
		//将取出的xy的在内存缓存起来
		mSearch = new MKSearch();
		mSearch.init(app.getmBMapManager(),
				new MKSearchListener() {
					@Override
					public void onGetPoiDetailSearchResult(int type, int error) {
					}

					@Override
					public void onGetPoiResult(MKPoiResult res, int type,
							int error) {

					}

					// 驾车路线搜索结果
					@Override
					public void onGetDrivingRouteResult(
							MKDrivingRouteResult res, int error) {

					}

					// 换成路线图
					@Override
					public void onGetTransitRouteResult(
							MKTransitRouteResult res, int error) {

					}

					// 步行路线搜索
					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult res, int error) {
					}


					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
						
						// On a non-zero error the current customer is added to customersmap only
						// if it already has a point, and the walk moves to the next index.
						if (error != 0) {
							if (list.lastElement() <= adapter.getCustomers()
									.size() - 1) {
								//如果此处能搜出地址的坐标则没有错误,反之
								if (adapter.getCustomers().get(list.lastElement()).getPoint() != null) {
									customersmap.add(adapter.getCustomers().get(
											list.lastElement()));
								}
								list.add(list.lastElement() + 1);
								listtomap(list);
							} else {
								initOverlay();
							}
						} else {
								//如果此处能搜出地址的坐标则没有错误,反之,错误的情况不用判断
								if (res.type == 0) {
									// 地理编码：通过地址检索坐标点
									adapter.getCustomers().get(list.lastElement()).coordinate_x=Double.toString(res.geoPt.getLatitudeE6()/1e6)+"";
									adapter.getCustomers().get(list.lastElement()).coordinate_y=Double.toString(res.geoPt.getLongitudeE6()/1e6)+"";
									adapter.getCustomers().get(list.lastElement()).setPoint(new GeoPoint((int) (Double.parseDouble(adapter.getCustomers().get(list.lastElement()).coordinate_x) * 1e6),
															(int) (Double.parseDouble(adapter.getCustomers().get(list.lastElement()).coordinate_y) * 1e6)));
									adapter.getCustomers().get(list.lastElement()).setPoint(res.geoPt);
									if (list.lastElement() <= adapter.getCustomers().size() - 1) {
										customersmap.add(adapter.getCustomers().get(list.lastElement()));
										list.add(list.lastElement() + 1);
										listtomap(list);
									} else {
										initOverlay();
									}
								}
						}}
					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {

					}

					@Override
					public void onGetSuggestionResult(MKSuggestionResult res,
							int arg1) {
						
						// A missing result or a missing suggestion array leaves the suggestion
						// list as it was.
						if (res == null || res.getAllSuggestions() == null) {
							return;
						}
						// Rebuilds the suggestion list from scratch and skips entries without a
						// key, then redraws once at the end.
						sugAdapter.clear();
						for (MKSuggestionInfo info : res.getAllSuggestions()) {
							if (info.key != null)
								sugAdapter.add(info.key);
						}
						sugAdapter.notifyDataSetChanged();
					}

					@Override
					public void onGetShareUrlResult(MKShareUrlResult result,
							int type, int error) {
					}
				});

	}

	
	
	/**
	 * 搜索地址坐标点,可以模糊搜索
	 * @param address
	 */
	public void fetchMapXY(String address) {
		// The text before the first "市" is the city and the text after it is the search. For
		// example, "A市B路" searches "B路" in city "A". Without "市" the city stays "". For an address
		// ending in "市", nothing follows it, so the whole address is searched.
		String city = "";
		
		if (address.contains("市")) {
			String[] s = address.split("市", 2);
			city = s[0];   
			if (s.length > 1 && s[1].length() > 0) {
				address = s[1];
			}
		}
		// The coordinates are not returned here. They arrive later in onGetAddrResult, which reads
		// the customer from the top of the index stack, so the stack must not change before that
		// callback runs.
		searchButtonProcess(city, address);

	}

	/**
	 * Starts an asynchronous geocode of search within city on the MKSearch set up by initsearch.
	 */
	public void searchButtonProcess(String city, String search) {
		mSearch.geocode(search, city);// 输入框搜索，设置搜索城市
	}

	/**
	 * 将客户列表内objects结构成Markers 以获取地图上的打点,
	 * 未作任何差点操作，尽管有一些客户信息不符合格式要求
	 */
	private void listtomap() {
		customersmap.clear();
		list = new Stack<Integer>();
		list.add( 0);
		listtomap(list);
	}

	/**
	 * Runs one step of the map walk. With no adapter, it loads the customers and passes the stack
	 * so buildCustomerList resumes the walk afterwards. A top equal to the list size ends the
	 * walk. Stored coordinates are placed at once; an address alone is geocoded; a customer with
	 * neither is skipped. Example with A (coordinates), B (address) and C (neither): A is added
	 * and 1 is pushed, then B is geocoded; its callback adds B and pushes 2, C is skipped, 3 is
	 * pushed and 3 == size calls initOverlay.
	 */
	private void listtomap(Stack<Integer> list) {
		if (adapter == null||adapter.getCustomers()==null) {
			buildCustomerList(getAuthToken(), list);
			initOverlay();
		}else{
		if (list.lastElement()==adapter.getCustomers().size()) {
			initOverlay();
		}
		else{
		if (adapter.getCustomers().get(list.lastElement()).coordinate_x != null &&!"".equals(adapter.getCustomers().get(list.lastElement()).coordinate_x)) {
			
			// coordinate_y is parsed whenever coordinate_x is non-empty, so both must hold numbers
			// in degrees. Multiplying by 1e6 turns them into the E6 integers GeoPoint takes.
			adapter.getCustomers().get(list.lastElement()).setPoint(new GeoPoint((int) (Double.parseDouble(adapter.getCustomers().get(list.lastElement()).coordinate_x) * 1e6),
							(int) (Double.parseDouble(adapter.getCustomers().get(list.lastElement()).coordinate_y) * 1e6)));
			// The equal-to-size case is handled above, so this test holds here, and the customer
			// is added right after its point is set.
			if (list.lastElement() < adapter.getCustomers().size()) {
				customersmap.add(adapter.getCustomers().get(list.lastElement()));
				list.add( list.lastElement() + 1);
				listtomap(list);
			}else{
				initOverlay();
			}
			
		} else {
			// Only a customer with a non-empty address is geocoded. Each geocode hands control to
			// onGetAddrResult and ends this call chain.
			if (adapter.getCustomers().get(list.lastElement()) != null) {
				if (adapter.getCustomers().get(list.lastElement()).address != null && !"".equals(adapter.getCustomers().get(list.lastElement()).address)) {
				// 解析地址：
					fetchMapXY(adapter.getCustomers().get(list.lastElement()).address);
				} else {
					if (list.lastElement() <= adapter.getCustomers().size() - 1) {
						list.add( list.lastElement() + 1);
						listtomap(list);
					} else {
						initOverlay();
					}
				}
			} else {
				if (list.lastElement() <= adapter.getCustomers().size() - 1) {
					list.add( list.lastElement() + 1);
					listtomap(list);
				} else {
					initOverlay();
				}
			}
		}
		}}
	}

	// 初始化并输出全部
	public void initOverlay() {
			ArrayList<Customer> list=customersmap;
			if (mMapView == null) {
				//初始化地图同时定位
				initmapview();
				// The client started in onActivityCreated is stopped first, so only one client
				// feeds myListener.
				if (mLocClient != null) {
					mLocClient.stop();
				}
				mLocClient = new LocationClient(mActivity);
				locData = new LocationData();
				mLocClient.registerLocationListener(myListener);
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);// 打开gps
				option.setCoorType("bd09ll"); // 设置坐标类型
				// Asks for a new fix every 5000 ms, which keeps locData fresh for the distance
				// filter.
				option.setScanSpan(5000);
				mLocClient.setLocOption(option);
				mLocClient.start();
				myLocationOverlay = new locationOverlay(mMapView);
				myLocationOverlay.setData(locData);
				mMapView.getOverlays().add(myLocationOverlay);
				// 定位图层初始化位置属性
				myLocationOverlay.enableCompass();
				// 更新图层数据执行刷新后生效
				mMapView.refresh();
				
			}
			mOverlay = new MyOverlay(mActivity.getResources().getDrawable(
					R.drawable.icon_geo), mMapView);

			/******************************************************
			 ***************生成自定的view的bitmap 形式打点**************
			 ******************************************************/
			for (int i = 0; i < list.size(); i++) {
				// The marker title is the last name, or "" when it is missing. The position is
				// copied from the customer's stored E6 point.
				OverlayItem item1 = new OverlayItem(
						new GeoPoint((int) (list
								.get(i).getPoint().getLatitudeE6()),
								(int) (list.get(i).getPoint()
										.getLongitudeE6())),
						list.get(i).lastName!=null?list.get(i).lastName:"", "");
				//设置自定义的打点view
				View view = mActivity.getLayoutInflater().inflate(
						R.layout.custom_text_view,null);
				TextView textView =  (TextView) view.findViewById(R.id.textcache);
				textView.setText(list.get(i).lastName!=null?list.get(i).lastName:"");
				item1.setMarker(new BitmapDrawable(getBitmapFromView(view)));
				mOverlay.addItem(item1);
			}
			/** 添加ItemizedOverlay实例到mMapView */
			mMapView.getOverlays().clear();
			mItems=new ArrayList<OverlayItem>();
			mItems.addAll(mOverlay.getAllItem());
			mMapView.getOverlays().add(myLocationOverlay);
			mMapView.getOverlays().add(mOverlay);
			// 执行刷新使生效
			mMapView.refresh();

	}

	/**
	 * 打点类
	 */
	private ArrayList<OverlayItem> mItems = null;// 用于屏幕点击获取对应点击点集合
	private MyOverlay mOverlay = null;// 客户打点图层

	/**
	 * Needs getView(), so it only works after onCreateView. Zoom level 14 is the map's starting
	 * scale, and the built-in zoom buttons let the user change it.
	 */
	private void initmapview() {
		mMapView = (MyLocationMapView) getView().findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
	}

	private void initHeader() {
	}

	@SuppressLint("NewApi")
	private void initBar() {
		if (mActivity.getLastPushed() == "customer") {
			// 清空上一个最近按活动压入栈中的设置
			mActivity.hideAllItem();
			// 更多
			mActivity.setMoreItemVisible(true);
			// 搜索
			mActivity.setSearchItemVisible(false);
			// 排序
			mActivity.setSortItemVisible(false);
			// 编辑
			mActivity.setEditItemVisible(true);
			// 文字tag
			mActivity.setTextItemVisible(true);
			mActionBar.setTitle("客户");

			// Wires the collapsible search view so every text change runs SearchData with the
			// trimmed text. Submit returns false and leaves handling to the search view.
			mActivity.setItemsSet(new MethodBuilder() {
				public void startMethod() {
					mActivity.editItem.setIcon(R.drawable.up);
					mActivity.textItem.setTitle(R.string.all);
					mActivity.searchItem.collapseActionView();
					SearchView searchview = (SearchView) mActivity.searchItem
							.getActionView();
					searchview.setQueryHint(mActivity.getResources().getText(
							R.string.serach_customer));
					searchview.setIconifiedByDefault(true);

					SearchManager mSearchManager = (SearchManager) mActivity
							.getSystemService(mActivity.SEARCH_SERVICE);
					SearchableInfo info = mSearchManager
							.getSearchableInfo(mActivity.getComponentName());
					searchview.setSearchableInfo(info);
					searchview
							.setOnQueryTextListener(new OnQueryTextListener() {

								@Override
								public boolean onQueryTextSubmit(String query) {
									return false;
								}

								@Override
								public boolean onQueryTextChange(String newText) {
									SearchData(newText.toString().trim());
									return false;
								}
							});
					
				}
			});

			// 编辑
			mActivity.setEditSelected(new MethodBuilder() {
				public void startMethod() {
					// The dropdown's visibility decides the direction, and the icon is switched to
					// match before the panel opens or closes.
					if (customer_gView.getVisibility() == View.GONE) {
						mActivity.editItem.setIcon(R.drawable.down);
						openDropdown();
					} else {
						mActivity.editItem.setIcon(R.drawable.up);
						closeDropdown();
					}
				}
			});

			// 更多
			mActivity.setMoreSelected(new MethodBuilder() {
				// Bottom-anchored menu as wide as the screen. The first three entries start the
				// three add-customer activities and dismiss the menu; the fourth only dismisses
				// it.
				public void startMethod() {
					final MenuDialog alertMsgDialog = new MenuDialog(mActivity,
							R.style.dialog_window);
					alertMsgDialog.show();
					Window dialogWindow = alertMsgDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.BOTTOM);
					WindowManager m = mActivity.getWindowManager();
					Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

					lp.width = d.getWidth();
					dialogWindow.setAttributes(lp);
					alertMsgDialog.setmenu1text(getString(R.string.add_customer_a));
					alertMsgDialog
							.setmenu1onclick(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent Int_ContactActivity = new Intent(
											mActivity,
											CustomerAddActivity.class);
									startActivity(Int_ContactActivity);
									alertMsgDialog.dismiss();
								}
							});

					alertMsgDialog
							.setmenu2text(getString(R.string.add_customer_b));
					alertMsgDialog
							.setmenu2onclick(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent Int_SystemContactsActivity = new Intent(
											mActivity,
											SystemContactsActivity.class);
									startActivity(Int_SystemContactsActivity);
									alertMsgDialog.dismiss();
								}
							});

					alertMsgDialog
							.setmenu3text(getString(R.string.add_customer_c));
					alertMsgDialog
							.setmenu3onclick(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent Int_ImageContactsActivity = new Intent(
											mActivity,
											CustomerMkxActivity.class);
									startActivity(Int_ImageContactsActivity);
									alertMsgDialog.dismiss();
								}
							});
					// 取消
					alertMsgDialog
							.setmenu4text(getString(R.string.m_cancel));
					alertMsgDialog
							.setmenu4onclick(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertMsgDialog.dismiss();
								}
							});
				}
			});
			// 排序
			mActivity.setSortSelected(new MethodBuilder() {
				// Opens, or closes if already showing, the shared filter dialog. img0–img5 pick
				// the distance (none, 1000, 5000, 10000, 25000, 50000 m) and img6–img11 pick the
				// days (0, 5, 10, 25, 50, none). Exactly one image per row is marked. The same
				// dialog code is also reached from btn_customergroup in addListeners.
				public void startMethod() {

					if (dialog.isShowing()) {
						dialog.dismiss();
					} else {
						/**
						 * 日期，距离汇总在排序中
						 * */
						LayoutInflater inaater = LayoutInflater
								.from(CustomersManagerFragmentNEW.this.mActivity);
						View view = inaater.inflate(
								R.layout.customer_brunch_dialog, null);
						// 距离图片
						final ImageView img0 = (ImageView) view
								.findViewById(R.id.img0);
						final ImageView img1 = (ImageView) view
								.findViewById(R.id.img1);
						final ImageView img2 = (ImageView) view
								.findViewById(R.id.img2);
						final ImageView img3 = (ImageView) view
								.findViewById(R.id.img3);
						final ImageView img4 = (ImageView) view
								.findViewById(R.id.img4);
						final ImageView img5 = (ImageView) view
								.findViewById(R.id.img5);
						// 日期图片
						final ImageView img6 = (ImageView) view
								.findViewById(R.id.img6);
						final ImageView img7 = (ImageView) view
								.findViewById(R.id.img7);
						final ImageView img8 = (ImageView) view
								.findViewById(R.id.img8);
						final ImageView img9 = (ImageView) view
								.findViewById(R.id.img9);
						final ImageView img10 = (ImageView) view
								.findViewById(R.id.img10);
						final ImageView img11 = (ImageView) view
								.findViewById(R.id.img11);
						// 确定，取消
						TextView textView = (TextView) view
								.findViewById(R.id.sure);
						TextView textView2 = (TextView) view
								.findViewById(R.id.cancel);
						// 预先分别点亮
						if (days != null) {
							switch (days) {
							case 0:
								img6.setImageResource(R.drawable.customer_brunch_pot_selected);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 5:
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img7.setImageResource(R.drawable.customer_brunch_pot_selected);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 10:
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot_selected);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 25:
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot_selected);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 50:
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot_selected);
								img11.setImageResource(R.drawable.customer_brunch_pot);
								break;
							default:
								break;
							}
						} else {
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot_selected);
						}
						if (distance != null) {
							switch (distance) {
							case 1000:
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img1.setImageResource(R.drawable.customer_brunch_pot_selected);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 5000:
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot_selected);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 10000:
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot_selected);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 25000:
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot_selected);
								img5.setImageResource(R.drawable.customer_brunch_pot);
								break;
							case 50000:
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot_selected);
								break;
							default:
								break;
							}
						} else {
							img0.setImageResource(R.drawable.customer_brunch_pot_selected);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
						}
						// The first distance image and the last days image set their field back to
						// null, which removes that limit.
						img0.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								distance = null;
								img0.setImageResource(R.drawable.customer_brunch_pot_selected);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img11.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								days = null;
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot_selected);
							}
						});
						// 确定排序让其自动排序
						textView.setOnClickListener(new OnClickListener() {

							// Filters the current source list into a new list for the adapter. The
							// source is customersgroup when a group is active, otherwise the full
							// list; the dialog just closes if that source is null. With a distance
							// limit, only customers with coordinates within that many metres of
							// locData pass. With a days limit, getcaretime must also be at most
							// days. Example: distance 5000 and days 10 keep a customer 3 km away
							// last contacted 4 days ago and drop one contacted 12 days ago.
							@Override
							public void onClick(View v) {
								ArrayList<Customer> customers = new ArrayList<Customer>();
								if (adapter != null) {
									if ((adapter.getCustomer_ids()) != null) {
										if (customersgroup == null) {
											dialog.dismiss();
											return;
										}
										customers = customersgroup;
									} else {
										if (CustomersManagerFragmentNEW.this.customers == null) {
											dialog.dismiss();
											return;
										}
										customers = (ArrayList<Customer>) CustomersManagerFragmentNEW.this.customers;
									}
									ArrayList<Customer> myobjects = new ArrayList<Customer>();
									for (int i = 0; i < customers.size(); i++) {
										if (distance != null) {
											if (days != null) {
												if (customers
														.get(i).coordinate_x != null
														&& !""
																.equals(customers
																		.get(i).coordinate_x)) {
													customers.get(i)
															.setPoint(new GeoPoint(
																	(int) (Double
																			.parseDouble(customers
																					.get(i).coordinate_x) * 1e6),
																	(int) (Double
																			.parseDouble(customers
																					.get(i).coordinate_y) * 1e6)));
													// With locData null, no customer can pass a distance
													// limit. Parsing coordinate_x and coordinate_y here
													// also refreshes each customer's point before
													// measuring.
													if (locData != null
															&& DistanceUtil
																	.getDistance(
																			new GeoPoint(
																					(int) (locData.latitude * 1e6),
																					(int) (locData.longitude * 1e6)),
																			customers
																					.get(i)
																					.getPoint()) <= distance
															&& getcaretime(customers.get(i)) <= days) {
														myobjects.add(customers
																.get(i));
													}
												}
											} else {
												if (customers
														.get(i).coordinate_x != null
														&& !""
																.equals(customers
																		.get(i).coordinate_x)) {
													customers.get(i)
															.setPoint(new GeoPoint(
																	(int) (Double
																			.parseDouble(customers
																					.get(i).coordinate_x) * 1e6),
																	(int) (Double
																			.parseDouble(customers
																					.get(i).coordinate_y) * 1e6)));
													if (locData != null
															&& DistanceUtil
																	.getDistance(
																			new GeoPoint(
																					(int) (locData.latitude * 1e6),
																					(int) (locData.longitude * 1e6)),
																			customers
																					.get(i)
																					.getPoint()) <= distance) {
														myobjects.add(customers
																.get(i));
													}
												}
											}
										} else {
											if (days != null) {
												if (getcaretime(customers
														.get(i)) <= days) {
													myobjects
															.add(customers
																	.get(i));
												}
											} else {
												myobjects.add(customers.get(i));
											}
										}
									}
									// Hands the result to the adapter and redraws through the
									// handler. If the map tab is showing, the walk restarts, so
									// the markers follow the filtered list.
									adapter.setmObjectsgroup(myobjects);
									handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
									if (mTabManager.mLastTab.tag
											.equals("map")) {
										listtomap();
									}
									dialog.dismiss();
									return;
								} else {
									dialog.dismiss();
									return;
								}
							}
						});
						// 取消仅仅关闭
						textView2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// 点击按键开始
						img1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								distance = 1000;
								img1.setImageResource(R.drawable.customer_brunch_pot_selected);
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								distance = 5000;
								img2.setImageResource(R.drawable.customer_brunch_pot_selected);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								distance = 10000;
								img3.setImageResource(R.drawable.customer_brunch_pot_selected);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								distance = 25000;
								img4.setImageResource(R.drawable.customer_brunch_pot_selected);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img0.setImageResource(R.drawable.customer_brunch_pot);
								img5.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								distance = 50000;
								img5.setImageResource(R.drawable.customer_brunch_pot_selected);
								img1.setImageResource(R.drawable.customer_brunch_pot);
								img2.setImageResource(R.drawable.customer_brunch_pot);
								img3.setImageResource(R.drawable.customer_brunch_pot);
								img4.setImageResource(R.drawable.customer_brunch_pot);
								img0.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								days = 0;
								img6.setImageResource(R.drawable.customer_brunch_pot_selected);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);

							}
						});
						img7.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								days = 5;

								img7.setImageResource(R.drawable.customer_brunch_pot_selected);
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img8.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								days = 10;

								img8.setImageResource(R.drawable.customer_brunch_pot_selected);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img9.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								days = 25;

								img9.setImageResource(R.drawable.customer_brunch_pot_selected);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img10.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						img10.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								days = 50;

								img10.setImageResource(R.drawable.customer_brunch_pot_selected);
								img7.setImageResource(R.drawable.customer_brunch_pot);
								img8.setImageResource(R.drawable.customer_brunch_pot);
								img9.setImageResource(R.drawable.customer_brunch_pot);
								img6.setImageResource(R.drawable.customer_brunch_pot);
								img11.setImageResource(R.drawable.customer_brunch_pot);
							}
						});
						// The dialog takes 90% of the display width; on a 720-pixel-wide display
						// that is 648 pixels.
						dialog.setContentView(view);
						Window dialogWindow = dialog.getWindow();
						WindowManager.LayoutParams lp = dialogWindow.getAttributes();
						WindowManager m = mActivity.getWindowManager();
						Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

						lp.width = (int) (d.getWidth() * 0.9);
						dialogWindow.setAttributes(lp);
						dialog.show();

					}
				}
			});
			mActivity.invalidateOptionsMenu();// 重绘动作栏
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initBar();// 初始化actionbar
		if (((MyApp) mActivity.getApplication()).isDataChange()) {
			buildCustomerList(getAuthToken(), null);
		}
		// 当客户详情返回时用新客户信息填充客户映射表
		if (((MyApp) mActivity.getApplication()).bundle != null) {
			if (((MyApp) mActivity.getApplication()).bundle !=null&&((MyApp) mActivity.getApplication()).bundle
					.getSerializable("customer") != null) {
				Customer customer = (Customer) ((MyApp) mActivity
						.getApplication()).bundle.getSerializable("customer");
				if (customer != null) {
					// The key is the first-letter spelling of the lower-cased first name plus last
					// name, or of the last name alone when there is no first name.
					String name = customer.firstName + customer.lastName;
					if (name != null && !"".equals(name)) {
						if (customer.firstName == null) {
							if (customer.lastName != null) {
								customer.name_pingying = Util
										.converterToFirstSpell(customer.lastName
												.toLowerCase());
							} else {
								customer.name_pingying = Util
										.converterToFirstSpell("");
							}
						} else {
							if (customer.lastName != null) {
								customer.name_pingying = Util
										.converterToFirstSpell(customer.firstName
												.toLowerCase()
												+ customer.lastName
														.toLowerCase());
							}
						}
					}
					// 用返回的客户信息替换列表中对应位置的客户
					if (adapter != null
							&& ((MyApp) mActivity.getApplication()).bundle != null
							&& adapter.getCustomers().size() > 0
							&& ((MyApp) mActivity.getApplication()).bundle
									.getInt("position") <= adapter
									.getCustomers().size() - 1) {
						adapter.getCustomers().set(
								((MyApp) mActivity.getApplication()).bundle
										.getInt("position"), customer);
						adapter.notifyDataSetChanged();
					} 
				}
			}
			// Cleared even when no customer was found in it, so an old bundle is never applied on
			// a later resume.
			MyApp.getInstance().bundle = null;
		}
	}

	/**
	 * Builds the placeholder shown while the list is empty and adds it to the list's parent at
	 * full size. Its background bitmap is decoded once and then served from the app cache under a
	 * fixed key. Its button opens the same bottom menu as "more", except that the third entry here
	 * only closes the menu. buildCustomerList calls this only while the list has no adapter.
	 */
	public void setListViewEmpty() {

		emptyView = LayoutInflater.from(mActivity).inflate(R.layout.emptyview,
				null);
		// 本地图像　
		if (MyApp.getCache().isCached("R.drawable.customerempty")) {
			Bitmap tBitmap = MyApp.getCache().get("R.drawable.customerempty");
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		} else {
			Bitmap tBitmap = BitmapManager.readBitMap(mActivity, R.drawable.customerempty, null);
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
			MyApp.getCache().put("R.drawable.customerempty", tBitmap);
		}

		Button button = (Button) emptyView.findViewById(R.id.emptyview_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MenuDialog alertMsgDialog = new MenuDialog(mActivity,
						R.style.dialog_window);
				alertMsgDialog.show();
				Window dialogWindow = alertMsgDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.BOTTOM);
				WindowManager m = mActivity.getWindowManager();
				Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

				lp.width = d.getWidth();
				dialogWindow.setAttributes(lp);
				alertMsgDialog.setmenu1text(getString(R.string.add_customer_a));
				alertMsgDialog
						.setmenu1onclick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent Int_ContactActivity = new Intent(
										mActivity, CustomerAddActivity.class);
								startActivity(Int_ContactActivity);
								alertMsgDialog.dismiss();
							}
						});

				alertMsgDialog.setmenu2text(getString(R.string.add_customer_b));
				alertMsgDialog
						.setmenu2onclick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent Int_SystemContactsActivity = new Intent(
										mActivity,
										SystemContactsActivity.class);
								startActivity(Int_SystemContactsActivity);
								alertMsgDialog.dismiss();
							}
						});

				alertMsgDialog.setmenu3text(getString(R.string.add_customer_c));
				alertMsgDialog
						.setmenu3onclick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertMsgDialog.dismiss();
							}
						});
				// 取消
				alertMsgDialog.setmenu4text(getString(R.string.m_cancel));
				alertMsgDialog
						.setmenu4onclick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertMsgDialog.dismiss();
							}
						});
			}
		});
		button.setText(R.string.customer_add);

		View ev = emptyView;
		((ViewGroup) lv_customers.getParent()).addView(ev,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		lv_customers.setEmptyView(ev);
	}

	/**
	 * Applies a name search. Empty text, or no adapter, restores the unfiltered source: the group
	 * snapshot when customer ids are set, otherwise the full list. Other text is matched by
	 * adapter.getSame against that same source. If the map tab is showing, the map walk then
	 * restarts so the markers match the list.
	 */
	private void SearchData(String text) {
		if (text == null || "".equals(text) || adapter == null) {
			if (adapter != null) {
				if ((adapter.getCustomer_ids()) != null) {
					adapter.setmObjectsgroup(customersgroup);
				}else{
					adapter.setmObjects(customers);
				}
				handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
				lv_customers.setVisibility(View.VISIBLE);

			}
		} else {
			ListView actualListView = lv_customers.getRefreshableView();
			if ((adapter.getCustomer_ids()) != null) {
				
				adapter.getSame(customersgroup, text, actualListView);
			} else {
				adapter.getSame(customers, text, actualListView);
			}
			handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
		}
		if (mTabManager.mLastTab.tag.equals("map")) {
			listtomap();
		}
	}

	/**
	 * 重新定位
	 */
	public void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
		MyApp.getInstance().showToastMessage("正在定位……");
	};


	/**
	 * Attaches every listener to the views looked up in findViews, so it must run after that
	 * method. It covers the map detail button, relocation, the dropdown cancel, the overlap list,
	 * search text, the phone label, pull-to-refresh, the side bar and the filter button.
	 */
	private void addListeners() {
		
		// Opens the home page of the customer chosen on the map. The bundle carries that
		// customer's id, the customer itself, and its position in the adapter's current list.
		detailbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (customer != null) {
					Bundle bundle = new Bundle();
					bundle.putString("customerID", customer.id);
					bundle.putSerializable("Customer", customer);
					int position = 0;
					// The loop has no break, so the last entry with a matching customerId wins.
					// Position stays 0 when none matches.
					for (int i = 0; i < adapter.getCustomers().size(); i++) {
						if (adapter.getCustomers().get(i).customerId.equals(customer.customerId)) {
							position =  i;
						}
					}
					bundle.putInt("position",position);
					mActivity.showFragment(R.id.content_frame,
							new CustomerHomePageFragment(), "customerhome",
							mActivity.getLastPushed(), true, bundle);
				}
			}
		});
		requestLocButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocClick();
			}
		});
		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mActivity.editItem.setIcon(R.drawable.up);
				closeDropdown();
			}
		});
		// One text row per overlapping customer's last name. onTap(GeoPoint) fills it.
		locAdapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_dropdown_item_1line);
		listView.setAdapter(locAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row's position is also an index into mover, because rows were added in mover
				// order. The list hides, the detail panel slides in, and mover is set to null so
				// later clicks do nothing until the next map tap.
				if (mover != null) {
					locAdapter.clear();// 内容置空
					locAdapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(mActivity,
							R.anim.popup_show);// 动画效果设置
					anim.setDuration(500);
					detailLayout.startAnimation(anim);
					detailLayout.setVisibility(View.VISIBLE);
					// 取出被点击客户
					customer = mover.get(position);
					name.setText("姓名：  "
							+ (mover.get(position).lastName != null ? mover
									.get(position).lastName : ""));
					// 取出被点击客户的电话
					phone.setText("手机：  "
							+ (mover.get(position).phone != null ? mover.get(
									position).phone : ""));
					// 取出被点击客户的地址
					address.setText("地址：  "
							+ (mover.get(position).address != null? mover.get(
									position).address : ""));
					detailbtn.setText("详细");
					mover = null;
				}
			}
		});
		// 添加文本输入监听(客户列表按姓名进行搜索)
		getTxt_search().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				SearchData(s.toString().trim());
			}
		});

		// 电话添加监听
		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customer != null && customer.phone != null && !"".equals(customer.phone)) {
					MobclickAgent.onEvent(mActivity, "CarePhoneClick");
					// 直接拨打电话
					Uri uri = Uri.parse("tel:" + customer.phone);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					// Updating last_send locally makes getcaretime for this customer count from
					// now, without a reload.
					customer.last_send = Util.DateTimeToString(Util
							.getSystemDateTime());
					startActivity(intent);

					// 记录操作日志，暂当作短信处理
					CustomerSMS customerSMS = new CustomerSMS();
					customerSMS.id = customer.id;
					customerSMS.customer_id = customer.id;
					customerSMS.body = customer.phone;// 记录电话号码
					customerSMS.sent_time = Util.DateTimeToString(Util
							.getSystemDateTime());
					customerSMS.sent_status = CommonValue.SendStatus.PHONE.name();

					CustomerSMSNet customerNet = new CustomerSMSNet(
							mActivity, ((MyApp) mActivity.getApplication())
									.getAuthToken());

					customerNet.insert(customerSMS, new RESTListener() {
						@Override
						public void onSuccess(Object response) {
						}

						@Override
						public void onError(Object response) {
							showToast(response.toString());
						}
					});
				}
			}
		});
		// 设置ListView下拉模式
		lv_customers.setMode(Mode.PULL_FROM_START);

		lv_customers
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					// Stamps the time of this refresh into the pull header and empties the search
					// box. With no group active, it reloads from the server, and buildCustomerList
					// ends the refresh in both of its callbacks. With a group active, it only
					// refreshes the group adapter and ends the refresh on the list's next frame.
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 最后一次数据更新的时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// 置空搜索框，使下拉刷新，始终为最新的记录
						getTxt_search().setText(null);
						if (adapter != null) {
							if ((adapter.getCustomer_ids()) == null) {
								buildCustomerList(getAuthToken(), null);
							} else {
								groupadapter.pulltorefeash();
								adapter.notifyDataSetChanged();
								lv_customers.post(new Runnable() {
									@Override
									public void run() {
										lv_customers.onRefreshComplete();
									}
								});
							}
						}
					}
				});

		// The fragment answers letter touches itself through onTouchingLetterChanged.
		alphabetSideBar.setOnTouchingLetterChangedListener(this);

		// 客户组列表点击处理
		lv_customergroup.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// Opens the same distance/days filter dialog as the sort action. The marking, the
		// selection handlers and the confirm logic below repeat that code step for step, so a
		// change to one copy must be made to the other.
		btn_customergroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (dialog.isShowing()) {
					dialog.dismiss();
				} else {
					/**
					 * 日期，距离汇总在排序中
					 * */
					LayoutInflater inaater = LayoutInflater
							.from(CustomersManagerFragmentNEW.this.mActivity);
					View view = inaater.inflate(
							R.layout.customer_brunch_dialog, null);
					// 距离图片
					final ImageView img0 = (ImageView) view
							.findViewById(R.id.img0);
					final ImageView img1 = (ImageView) view
							.findViewById(R.id.img1);
					final ImageView img2 = (ImageView) view
							.findViewById(R.id.img2);
					final ImageView img3 = (ImageView) view
							.findViewById(R.id.img3);
					final ImageView img4 = (ImageView) view
							.findViewById(R.id.img4);
					final ImageView img5 = (ImageView) view
							.findViewById(R.id.img5);
					// 日期图片
					final ImageView img6 = (ImageView) view
							.findViewById(R.id.img6);
					final ImageView img7 = (ImageView) view
							.findViewById(R.id.img7);
					final ImageView img8 = (ImageView) view
							.findViewById(R.id.img8);
					final ImageView img9 = (ImageView) view
							.findViewById(R.id.img9);
					final ImageView img10 = (ImageView) view
							.findViewById(R.id.img10);
					final ImageView img11 = (ImageView) view
							.findViewById(R.id.img11);
					// 确定，取消
					TextView textView = (TextView) view
							.findViewById(R.id.sure);
					TextView textView2 = (TextView) view
							.findViewById(R.id.cancel);
					// 预先分别点亮
					if (days != null) {
						switch (days) {
						case 0:
							img6.setImageResource(R.drawable.customer_brunch_pot_selected);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 5:
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img7.setImageResource(R.drawable.customer_brunch_pot_selected);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 10:
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot_selected);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 25:
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot_selected);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 50:
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot_selected);
							img11.setImageResource(R.drawable.customer_brunch_pot);
							break;
						default:
							break;
						}
					} else {
						img6.setImageResource(R.drawable.customer_brunch_pot);
						img7.setImageResource(R.drawable.customer_brunch_pot);
						img8.setImageResource(R.drawable.customer_brunch_pot);
						img9.setImageResource(R.drawable.customer_brunch_pot);
						img10.setImageResource(R.drawable.customer_brunch_pot);
						img11.setImageResource(R.drawable.customer_brunch_pot_selected);
					}
					if (distance != null) {
						switch (distance) {
						case 1000:
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img1.setImageResource(R.drawable.customer_brunch_pot_selected);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 5000:
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot_selected);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 10000:
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot_selected);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 25000:
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot_selected);
							img5.setImageResource(R.drawable.customer_brunch_pot);
							break;
						case 50000:
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot_selected);
							break;
						default:
							break;
						}
					} else {
						img0.setImageResource(R.drawable.customer_brunch_pot_selected);
						img1.setImageResource(R.drawable.customer_brunch_pot);
						img2.setImageResource(R.drawable.customer_brunch_pot);
						img3.setImageResource(R.drawable.customer_brunch_pot);
						img4.setImageResource(R.drawable.customer_brunch_pot);
						img5.setImageResource(R.drawable.customer_brunch_pot);
					}
					img0.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							distance = null;
							img0.setImageResource(R.drawable.customer_brunch_pot_selected);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					// Clears the days limit and marks only the last days image.
					img11.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							days = null;
							img11.setImageResource(R.drawable.customer_brunch_pot_selected);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img6.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					// 确定排序让其自动排序
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Picks the group snapshot or the full list as the source, keeps the
							// customers that meet the distance and days limits, and hands the
							// result to the adapter. If the map tab is showing, the walk then
							// restarts. Example: with only days 5 set, a customer whose
							// getcaretime is 3 stays and one at 6 is dropped.
							ArrayList<Customer> customers = new ArrayList<Customer>();
							if (adapter != null) {
								if ((adapter.getCustomer_ids()) != null) {
									if (customersgroup == null) {
										dialog.dismiss();
										return;
									}
									customers = customersgroup;
								} else {
									if (CustomersManagerFragmentNEW.this.customers == null) {
										dialog.dismiss();
										return;
									}
									customers = (ArrayList<Customer>) CustomersManagerFragmentNEW.this.customers;
								}
								ArrayList<Customer> myobjects = new ArrayList<Customer>();
								for (int i = 0; i < customers.size(); i++) {
									if (distance != null) {
										if (days != null) {
											if (customers
													.get(i).coordinate_x != null
													&& !""
															.equals(customers
																	.get(i).coordinate_x)) {
												customers.get(i).setPoint(new GeoPoint((int) (Double.parseDouble(customers
																				.get(i).coordinate_x) * 1e6),(int) (Double.parseDouble(customers.get(i).coordinate_y) * 1e6)));
												// 用设置的值来匹配经纬度和距离
												if (locData != null && DistanceUtil.getDistance(new GeoPoint((int) (locData.latitude * 1e6),													(int) (locData.longitude * 1e6)),
																		 customers.get(i).getPoint()) <= distance
														&& getcaretime(customers.get(i)) <= days) {
													myobjects.add(customers.get(i));
												}
											}
										} else {
											if (customers
													.get(i).coordinate_x != null
													&& !""
															.equals(customers
																	.get(i).coordinate_x)) {
												customers.get(i)
														.setPoint(new GeoPoint(
																(int) (Double
																		.parseDouble(customers
																				.get(i).coordinate_x) * 1e6),
																(int) (Double
																		.parseDouble(customers
																				.get(i).coordinate_y) * 1e6)));
												if (locData != null
														&& DistanceUtil
																.getDistance(
																		new GeoPoint(
																				(int) (locData.latitude * 1e6),
																				(int) (locData.longitude * 1e6)),
																		customers
																				.get(i)
																				.getPoint()) <= distance) {
													myobjects.add(customers
															.get(i));
												}
											}
										}
									} else {
										if (days != null) {
											if (getcaretime(customers.get(i)) <= days) {
												myobjects.add(customers.get(i));
											}
										} else {
											myobjects.add(customers.get(i));
										}
									}
								}
								adapter.setmObjectsgroup(myobjects);
								handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
								if (mTabManager.mLastTab.tag
										.equals("map")) {
									listtomap();
								}
								dialog.dismiss();
								return;
							} else {
								dialog.dismiss();
								return;
							}
						}
					});
					// 取消仅仅关闭
					textView2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
					// 点击按键开始
					img1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 表明点击改位置的距离限制
							distance = 1000;
							img1.setImageResource(R.drawable.customer_brunch_pot_selected);
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							distance = 5000;
							img2.setImageResource(R.drawable.customer_brunch_pot_selected);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							distance = 10000;
							img3.setImageResource(R.drawable.customer_brunch_pot_selected);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							distance = 25000;
							img4.setImageResource(R.drawable.customer_brunch_pot_selected);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img0.setImageResource(R.drawable.customer_brunch_pot);
							img5.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							distance = 50000;
							img5.setImageResource(R.drawable.customer_brunch_pot_selected);
							img1.setImageResource(R.drawable.customer_brunch_pot);
							img2.setImageResource(R.drawable.customer_brunch_pot);
							img3.setImageResource(R.drawable.customer_brunch_pot);
							img4.setImageResource(R.drawable.customer_brunch_pot);
							img0.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img6.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							days = 0;
							img6.setImageResource(R.drawable.customer_brunch_pot_selected);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);

						}
					});
					img7.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							days = 5;

							img7.setImageResource(R.drawable.customer_brunch_pot_selected);
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img8.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							days = 10;

							img8.setImageResource(R.drawable.customer_brunch_pot_selected);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img9.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							days = 25;

							img9.setImageResource(R.drawable.customer_brunch_pot_selected);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img10.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					img10.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							days = 50;

							img10.setImageResource(R.drawable.customer_brunch_pot_selected);
							img7.setImageResource(R.drawable.customer_brunch_pot);
							img8.setImageResource(R.drawable.customer_brunch_pot);
							img9.setImageResource(R.drawable.customer_brunch_pot);
							img6.setImageResource(R.drawable.customer_brunch_pot);
							img11.setImageResource(R.drawable.customer_brunch_pot);
						}
					});
					dialog.setContentView(view);
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					WindowManager m = mActivity.getWindowManager();
					Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

					lp.width = (int) (d.getWidth() * 0.9);
					dialogWindow.setAttributes(lp);
					dialog.show();

				}

			}
		});
	}

	/**
	 * Counts whole days since the customer's last_send. Only the text before the first '+' is
	 * parsed, as yyyy-MM-dd'T'HH:mm:ss. If parsing fails, the date stays at the current time and
	 * the result is 0. A customer with no last_send also gets 0, so it passes every days limit.
	 */
	public long getcaretime(Customer customer) {
		if (customer.last_send != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date date = new Date();
			try {
				date = sdf.parse(customer.last_send.split("[+]")[0]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Integer division of the millisecond gap by 86,400,000 drops any part-day. A gap
			// under 24 hours counts as 1 when the weekday number has moved on. Example: sent at
			// 23:00, checked at 08:00 the next day, is a 9-hour gap giving 0, and a weekday
			// difference of 1 turns it into 1.
			long diffDays = (Util.getSystemDateTime().getTime() - date.getTime())
					/ (24 * 60 * 60 * 1000);
			if (diffDays == 0) {
				if (Util.getSystemDateTime().getDay() - date.getDay() >= 1) {
					diffDays = 1;
				}
			}
			return diffDays;
		} else {
			return 0;
		}
	}

	/**
	 * Loads the customer groups and shows them in the dropdown list, behind a synthetic "all"
	 * entry whose id and name are both the localized "all" string. brunsh and case 7 compare a
	 * chosen id with that string to tell "all" apart from a real group. A failed load only shows
	 * the error as a toast.
	 */
	public void buildCustomergroupList(String strWhere) {
		CustomerGroupNet customerGroupNet = new CustomerGroupNet(mActivity, strWhere);
		customerGroupNet.queryAllGroups(new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				ArrayList<CustomerGroup> layoutlist = new ArrayList<CustomerGroup>();
				CustomerGroup customerGroupall = new CustomerGroup();
				customerGroupall.id = getString(R.string.all);
				customerGroupall.name = getString(R.string.all);

				// The server order is reversed before "all" is put at index 0.
				layoutlist = changeList((ArrayList<CustomerGroup>) response);
				layoutlist.add(0, customerGroupall);
				groupadapter = new CustomerGroupAdapter(mActivity,
						layoutlist, CustomersManagerFragmentNEW.this);
				lv_customergroup.setAdapter(groupadapter);
				groupadapter.notifyDataSetChanged();
				Util.SolveListViewAndScrollView(lv_customergroup);
			}

			@Override
			public void onError(Object response) {
				((MyApp) mActivity.getApplication()).showToastMessage(response
						.toString());
			}
		});

	}

	/**
	 * Returns a new list holding the same groups in reverse order, and leaves the input list as it
	 * was.
	 */
	private ArrayList<CustomerGroup> changeList(
			List<CustomerGroup> list) {
		ArrayList<CustomerGroup> customers = new ArrayList<CustomerGroup>();
		for (int i = list.size() - 1; i >= 0; i--) {
			customers.add(list.get(i));
		}
		return customers;
	}

	/**
	 * Shrinks the group panel vertically to nothing over 500 ms. It is set to GONE only when the
	 * animation ends, so the edit item sees it as visible until then. Nothing happens if the panel
	 * is not visible.
	 */
	protected void closeDropdown() {
		
		if (customer_gView.getVisibility() == View.VISIBLE) {

			ScaleAnimation anim = new ScaleAnimation(1f, 1f, 1f, 0f);
			anim.setDuration(500);
			anim.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					customer_gView.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

			});
			customer_gView.startAnimation(anim);
		}
	  
	}

	/**
	 * Reloads the groups from the server on every opening, then grows the panel from zero height
	 * over 500 ms. It is set visible at once, so a second toggle right away closes it.
	 */
	protected void openDropdown() {
		if (customer_gView.getVisibility() != View.VISIBLE) {
			buildCustomergroupList(((MyApp) mActivity.getApplication())
					.getAuthToken());
			ScaleAnimation anim = new ScaleAnimation(1f, 1f, 0f, 1f);
			anim.setDuration(500);
			customer_gView.startAnimation(anim);
			customer_gView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up every view this fragment uses, so it needs getView() and runs first in
	 * onActivityCreated. It also creates the single filter dialog that both filter entry points
	 * share. The dialog cannot be cancelled, so only its buttons or the toggle close it.
	 */
	private void findViews() {
		setTxt_search((EditText) getView().findViewById(R.id.txt_search));
		listlayout = (LinearLayout) getView().findViewById(R.id.listlayout);
		mapll = (LinearLayout) getView().findViewById(R.id.map);
		requestLocButton = (Button) getView().findViewById(R.id.locationbtn);
		lv_customers = (PullToRefreshListView) getView().findViewById(R.id.lv_customers);
		overlay = (TextView) getView().findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);

		alphabetSideBar = (AlphabetSideBar) getView().findViewById(R.id.myView);

		loadingView = (LoadingView) getView().findViewById(R.id.orderloading);

		customer_gView = getView().findViewById(
				R.id.customer_group_mananger);
		lv_customergroup = (ListView) getView().findViewById(
				R.id.lv_customergroup);
		cancelView = getView().findViewById(R.id.btn_cancel);
		listView = (ListView) getView().findViewById(R.id.listview);
		detailLayout = (LinearLayout) getView().findViewById(R.id.detail);
		name = (TextView) getView().findViewById(R.id.name);
		phone = (TextView) getView().findViewById(R.id.phone);
		address = (TextView) getView().findViewById(R.id.address);
		detailbtn=(Button)getView().findViewById(R.id.detailbtn);
		dialog = new Dialog(mActivity, R.style.dialog_window);
		dialog.setCancelable(false);
		btn_customergroup=(Button)getView().findViewById(R.id.btn_customergroup);
		indicator1 = getView().findViewById(R.id.indicator1);
		indicator2 = getView().findViewById(R.id.indicator2);
	}

	/**
	 * Handler on the thread that built the fragment. It applies list changes posted by search and
	 * filter, and it also runs overlayThread to hide the letter bubble.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				adapter = new CustomerAdapter(mActivity,
						customers,CustomersManagerFragmentNEW.this);
				lv_customers.setAdapter(adapter);
				((MyApp) mActivity.getApplication()).setDataChange(false);
				break;
			case NOTIFY_DATA_CHANGE:
				if (adapter != null) {

					adapter.notifyDataSetChanged();
				}

			default:
				break;
			}

		}
	};
	/**
	 * Fetches every customer and rebuilds the list. isloading stays true until a callback runs. On
	 * success, each customer gets a pinyin key, the list is sorted, the adapter is reused or
	 * created, the refresh ends and the app's data-change flag is cleared. A non-null stack means
	 * the map walk asked for this load, and the walk resumes once the data is in place.
	 */
	public void buildCustomerList(String _taken, final Stack<Integer> list) {
		
		CustomerNet customerNet = new CustomerNet(mActivity, _taken);
		CustomerSMSNet customerSMSNet = new CustomerSMSNet(mActivity, _taken);
		isloading = true;
		customerNet.queryAll(new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				isloading = false;
				// The empty view is added only while the list has no adapter, so repeated loads do
				// not stack placeholders.
				if (((ListView) lv_customers.getRefreshableView()).getAdapter() == null) {
					setListViewEmpty();
				}
				loadingView.setVisibility(View.GONE);

				// The response replaces the shared list outright. A null response leaves the old
				// adapter untouched, and the refresh header is not ended.
				customers = (ArrayList<Customer>) response;

				if (customers != null) {
					for (Customer customer : customers) {
						String name = customer.firstName + customer.lastName;
						if (name != null && !"".equals(name)) {
							if (customer.firstName == null) {
								if (customer.lastName != null) {
									customer.name_pingying = Util
											.converterToFirstSpell(customer.lastName
													.toLowerCase());
								} else {
									customer.name_pingying = Util
											.converterToFirstSpell("");
								}
							} else {
								// This branch adds lastName.toLowerCase() only when lastName is set.
								customer.name_pingying = Util
										.converterToFirstSpell(customer.firstName
												.toLowerCase()
												+ (customer.lastName != null ? customer.lastName
														.toLowerCase() : ""));
							}
						}
					}
					// PinyinComparator needs a key on every customer. The loop above assigns one
					// to each, because a Java string concatenation of two nulls still gives a
					// non-empty string.
					Collections.sort(customers, new PinyinComparator());

					if (adapter != null) {
						// A reload swaps the customers into the existing adapter. Its group ids
						// and any filtered objects set earlier are left as they were.
						adapter.customers = customers;
					} else {
						adapter = new CustomerAdapter(mActivity, customers,CustomersManagerFragmentNEW.this);
						lv_customers.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					lv_customers.onRefreshComplete();
					((MyApp) mActivity.getApplication()).setDataChange(false);
					if (list!=null) {
						listtomap(list);
					}
				}
			}
			@Override
			public void onError(Object response) {
				isloading = false;
				loadingView.setVisibility(View.GONE);
				lv_customers.onRefreshComplete();

				if (((ListView) lv_customers.getRefreshableView()).getAdapter() == null) {
					setListViewEmpty();
				}
			}
		});
	}

	private void excute(Customer list) {
		at = new AsyncTask<Customer, Integer, Customer>() {

			@Override
			protected Customer doInBackground(Customer... list) {
				Customer bean = list[0];
				return bean;
			}

			@Override
			protected void onPostExecute(Customer result) {
			}

			@Override
			protected void onCancelled() {
			}

		};
		at.execute(list);
	}

	/**
	 * Shows the touched letter. Removing and re-posting the hide task keeps the bubble up while
	 * the finger moves, and hides it one second after the last change. The list then scrolls to
	 * the first customer whose key starts with that letter, if there is one.
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1000);
		// 该字母首次出现的位置
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			ListView actualListView = lv_customers.getRefreshableView();
			actualListView.setSelection(position);
		}
	}

	/**
	 * Posted with a one-second delay to hide the letter bubble.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Orders customers by plain String comparison of their pinyin keys, which is UTF-16 order, so
	 * "li" sorts before "wang". Both customers must have a non-null key.
	 */
	public class PinyinComparator implements Comparator<Customer> {

		@Override
		public int compare(Customer o1, Customer o2) {
			String str1 = (o1).name_pingying;
			String str2 = (o2).name_pingying;
			return str1.compareTo(str2);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1://获取修改后的客户信息替换以前的信息
			Customer customer = (Customer) data
					.getSerializableExtra("customer");
			if (customer != null) {
				String name = customer.firstName + customer.lastName;
				if (name != null && !"".equals(name)) {
					if (customer.firstName == null) {
						if (customer.lastName != null) {
							customer.name_pingying = Util
									.converterToFirstSpell(customer.lastName
											.toLowerCase());
						} else {
							customer.name_pingying = Util
									.converterToFirstSpell("");
						}
					} else {

						customer.name_pingying = Util
								.converterToFirstSpell(customer.firstName
										.toLowerCase()
										+ customer.lastName.toLowerCase());
					}
				}
				adapter.getCustomers().set(data.getIntExtra("position", 0),
						customer);
				adapter.notifyDataSetChanged();
			}
			break;
		// Same group selection as brunsh, except that the dropdown, the title and the
		// customersgroup snapshot are left alone.
		case 7://客户分组管理筛选客户列表
			if (data.hasExtra("customerGroupID")) {
				List<String> customer_ids = new ArrayList<String>();
				adapter.setCustomer_ids(null);
				if (data.hasExtra("customer_ids")) {
					customer_ids = stringToList(data
							.getStringExtra("customer_ids"));
				}
				String customerGroupID = data.getStringExtra("customerGroupID");
				if (!(getString(R.string.all)).equals(customerGroupID)) {
					adapter.setmObjects(customers);
					adapter.setCustomer_ids(customer_ids);
					SearchData(txt_search.getText().toString().trim());
					adapter.notifyDataSetChanged();
				} else {
					adapter.setCustomer_ids(null);
					adapter.setmObjects(customers);
					SearchData(txt_search.getText().toString().trim());
					adapter.notifyDataSetChanged();
				}
			}

			break;
		case 9://客户组重命名
			if (data != null && data.hasExtra("CustomerGroupID")
					&& data.hasExtra("name")) {
				String customerGroupID = data.getStringExtra("CustomerGroupID");
				String name = data.getStringExtra("name");
				// Keeps the raw ids string under the group id, so the group adapter can look
				// members up by group.
				map.put(data.getStringExtra("CustomerGroupID"),
						data.getStringExtra("customer_ids"));
				groupadapter.setMap(map);
				// Renames only the first group whose id matches, then redraws the dropdown.
				for (int i = 0; i < groupadapter.getCount(); i++) {
					// 获取当前的分组客户id，判断当前组变化的一项
					if (groupadapter.getCustomerGroup(i).id
							.equals(customerGroupID)) {
						groupadapter.getCustomerGroup(i).name = name;
						break;
					}
				}
				groupadapter.notifyDataSetChanged();
				Util.SolveListViewAndScrollView(lv_customergroup);
			} else if (data.hasExtra("customer_ids")) {
				map.put(data.getStringExtra("CustomerGroupID"),
						data.getStringExtra("customer_ids"));
				groupadapter.setMap(map);
			}
			break;
		case 10://新建分组
			if (data != null && data.hasExtra("useredit")) {
				CustomerGroup groupNew = new CustomerGroup();
				groupNew.name = data.getStringExtra("useredit");
				CustomerGroupNet customerGroupNet = new CustomerGroupNet(
						mActivity, getAuthToken());
				customerGroupNet.insert(groupNew, new RESTListener() {

					@Override
					public void onSuccess(Object response) {
						// The new group goes in at index 1, so "all" stays first.
						groupadapter.layoutlist.add(1, (CustomerGroup) response);
						groupadapter.notifyDataSetChanged();
						Util.SolveListViewAndScrollView(lv_customergroup);
					}

					@Override
					public void onError(Object response) {
						showToast(response.toString());

					}
				});
			}
			break;
		default:
			break;
		}
	}

	// 客户分组进行筛序返回
	public void brunsh(Intent data) {
		if (data.hasExtra("customerGroupID")) {
			closeDropdown();
			mActivity.editItem.setIcon(R.drawable.up);
			List<String> customer_ids = new ArrayList<String>();
			adapter.setCustomer_ids(null);
			if (data.hasExtra("customer_ids")) {
				customer_ids = stringToList(data.getStringExtra("customer_ids"));
			}
			String customerGroupID = data.getStringExtra("customerGroupID");
			if (!(getString(R.string.all)).equals(customerGroupID)) {
				adapter.setmObjects(customers);
				adapter.setCustomer_ids(customer_ids);
				mActivity.textItem.setTitle(data.getStringExtra("name"));
				// ArrayList.clone makes a shallow copy. Later changes to the adapter's list do not
				// change which customers are in the snapshot, but the Customer objects are shared.
				customersgroup = (ArrayList<Customer>) ((ArrayList<Customer>) adapter
						.getCustomers()).clone();
				SearchData(txt_search.getText().toString().trim());
				adapter.notifyDataSetChanged();
			} else {
				adapter.setCustomer_ids(null);
				adapter.setmObjects(customers);
				customersgroup = null;
				mActivity.textItem.setTitle(data.getStringExtra("name"));
				SearchData(txt_search.getText().toString().trim());

				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Returns the index of the first customer whose key's first character matches the letter after
	 * lower-casing, or -1 if none does. Keys that start outside a–z count as "#". Example:
	 * touching "W" finds the first key starting with "w", and touching "#" finds the first key
	 * starting with a digit. Every key must be at least one character long.
	 */
	public int alphaIndexer(String s) {
		int position = -1;
		if (adapter != null && adapter.getCustomers() != null) {
			for (int i = 0; i < adapter.getCustomers().size(); i++) {
				String Catalog = adapter
						.getCustomers().get(i).name_pingying
						.substring(0, 1);
				if (Catalog.charAt(0) < 'a' || Catalog.charAt(0) > 'z') {
					Catalog = "#";
				}
				if (Catalog.startsWith(s.toLowerCase())) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Turns a bracketed, comma-separated ids string into a list. The first and last characters are
	 * dropped, then the rest is split on commas and each part is trimmed. Example: "[12, 34]"
	 * becomes ["12","34"], while "[]" gives a single empty string. The input must be at least two
	 * characters long.
	 */
	private List<String> stringToList(String Scustomer_ids) {
		List<String> customer_ids = new ArrayList<String>();
		String[] ss = Scustomer_ids.substring(1, Scustomer_ids.length() - 1)
				.split(",");
		for (String s : ss) {
			s = s.trim();
			customer_ids.add(s);
		}
		return customer_ids;
	}

	public EditText getTxt_search() {
		return txt_search;
	}

	public void setTxt_search(EditText txt_search) {
		this.txt_search = txt_search;
	}

	/**
	 * Creates and initializes the app-wide map manager if none exists, because the map view and
	 * geocoder bind to it. It then inflates the tab layout and sets up the FragmentTabHost on this
	 * fragment's child fragment manager. The two tabs are tagged "list" and "map", and
	 * TabManager.onTabChanged switches on exactly those tags.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 百度地图初始化
		app = MyApp.getInstance();
		if (app.getmBMapManager() == null) {
			app.setmBMapManager(new BMapManager(mActivity));
			app.getmBMapManager().init("YOUR_BAIDU_MAP_KEY", new MyApp.MyGeneralListener());
		}
		View view = inflater.inflate(R.layout.customersmanagertab, container,
				false);
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.realtabcontent);
		mTabManager = new TabManager(mActivity, mTabHost, R.id.realtabcontent,
				this);
		LayoutInflater inflate = mActivity.getLayoutInflater();
		View v1 = inflate.inflate(R.layout.customer_view, null);
		View v2 = inflate.inflate(R.layout.customer_view, null);
		// 为每个Tab按钮设置图标、文字和内容
		TabSpec tabSpec = null;
		v1.findViewById(R.id.title).setBackgroundResource(R.drawable.customer_list);
		((TextView) v1.findViewById(R.id.tmap)).setText("列表");
		v2.findViewById(R.id.title).setBackgroundResource(R.drawable.customer_map);
		((TextView) v2.findViewById(R.id.tmap)).setText("地图");
		tabSpec = mTabHost.newTabSpec("list").setIndicator(v1);
		mTabManager.addTab(tabSpec, FragmentTab2.class, null);
		tabSpec = mTabHost.newTabSpec("map").setIndicator(v2);
		mTabManager.addTab(tabSpec, FragmentTab2.class, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		mInstance = this;
		// 加载布局
		buildCustomerList(getAuthToken(),null);
		addListeners();
		// 百度定位
		mLocClient = new LocationClient(mActivity);
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// locData is replaced in initOverlay and onActivityCreated, so a fix always updates
			// the current object.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			// 如果不显示定位精度圈，将accuracy赋值为0即可
			locData.accuracy = location.getRadius();
			// 此处可以设置 locData的方向信息, 如果定位 SDK 未返回方向信息，用户可以自己实现罗盘功能添加方向信息。
			locData.direction = location.getDerect();
			// 更新定位数据
			if (mMapView != null) {
				myLocationOverlay.setData(locData);
				// 更新图层数据执行刷新后生效
				mMapView.refresh();
				// 是手动触发请求或首次定位时，移动到定位点
				if (isRequest || isFirstLoc) {
					// 移动地图到定位点
					mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
									(int) (locData.longitude * 1e6)));
					isRequest = false;
				}
				// 首次定位完成
				isFirstLoc = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}

	/**
	 * 自定义图层
	 */
	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	/**
	 * Customer marker layer. A tap on one marker shows that customer in the detail panel. A tap at
	 * a point collects the nearby customers and, when more than one is close, lists them so the
	 * user can pick one.
	 */
	public class MyOverlay extends ItemizedOverlay {// 用来显示和处理全部点击事件
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int postion) {
			Animation anim = AnimationUtils.loadAnimation(mActivity,
					R.anim.popup_show);// 动画效果设置
			anim.setDuration(500);
			detailLayout.startAnimation(anim);
			detailLayout.setVisibility(View.VISIBLE);
			// 取出被点击客户的信息
			customer = customersmap.get(postion);
			// 取出被点击客户的姓名
			if (name != null) {
				name.setText("姓名：  "
						+ (customersmap.get(postion).lastName != null ? customersmap
								.get(postion).lastName : ""));
			}
			// 取出被点击客户的电话
			if (customersmap.get(postion).mobile!=null) {
				phone.setText("电话："
						+ ("  " + (customersmap.get(postion).mobile != null ? customersmap
								.get(postion).mobile : "")));
			}else{
				phone.setText("手机："
						+ ("  " + (customersmap.get(postion).phone != null ? customersmap
								.get(postion).phone : "")));
			}
			// 取出被点击客户的地址
			address.setText("地址：  "
					+ (customersmap.get(postion).address != null ? customersmap
							.get(postion).address : ""));
			detailbtn.setText("详请");
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {

			// Measures on screen: the tap and each customer's point are projected to pixels, and
			// customers within 50 pixels go into mover.
			mover = new ArrayList<Customer>();
			Point mpoint = new Point();
			Point point = new Point();
			point = mMapView.getProjection().toPixels(pt, null);
			for (int i = 0; i < customersmap.size(); i++) {
				mpoint = new Point();
				mpoint = mMapView
						.getProjection()
						.toPixels(customersmap.get(i).getPoint(),
								null);
				// The straight-line pixel distance must be under 50. Example: a tap at (100,100)
				// and a marker at (130,140) are exactly 50 pixels apart, so that marker is not
				// included.
				if (Math.sqrt(Math.pow(point.x - mpoint.x, 2)
						+ Math.pow(point.y - mpoint.y, 2)) < 50) {
					mover.add(customersmap.get(i));
				}
			}
			// Only a group of two or more centres the map on the tap and fills the overlap list.
			// With one or no nearby marker, the method returns false and leaves the tap
			// unconsumed.
			if (mover.size() > 1) {
				mMapController.animateTo(pt);
				listView.setVisibility(View.VISIBLE);
				locAdapter.clear();// 内容置空
				for (int i = 0; i < mover.size(); i++) {
					locAdapter
							.add(mover.get(i).lastName != null ? mover
									.get(i).lastName : "");
				}
				// 刷新
				locAdapter.notifyDataSetChanged();
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Switches tabs for the host fragment. On "list", it stops location updates and shows the list
	 * container. On "map", it builds the geocoder, restarts the map walk and location, and shows
	 * the map container, unless a load is running. It then detaches the last tab's fragment and
	 * attaches or creates the new one.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final FragmentTabHost mTabHost;
		private final int mContainerId;
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		private final Fragment fragment;
		TabInfo mLastTab;
		private boolean tt = false;

		/**
		 * Per-tab record of the tag, the fragment class and its arguments, plus the fragment once
		 * it has been created.
		 */
		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * Supplies an empty, zero-size view as each tab's content, because the visible content
		 * comes from the list and map containers and the tab fragments.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabManager(FragmentActivity activity, FragmentTabHost tabHost,
				int containerId, Fragment fragment) {
			mActivity = activity;
			mTabHost = tabHost;
			mContainerId = containerId;
			this.fragment = fragment;
			mTabHost.setOnTabChangedListener(this);
		}

		/**
		 * Registers a tab with the tab host. A fragment already in the activity's fragment manager
		 * under the same tag, for example one restored from saved state, is detached first, so
		 * every tab starts out hidden.
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			// Check to see if we already have a fragment for this tab, probably
			// from a previously saved state. If so, deactivate it, because our
			// initial state is that a tab isn't shown.
			info.fragment = mActivity.getSupportFragmentManager()
					.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec, clss, args);
		}

		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);
			if (tabId.equals("list")) {
				if (((CustomersManagerFragmentNEW) fragment).mLocClient != null
						&& ((CustomersManagerFragmentNEW) fragment).mLocClient
								.isStarted()) {
					((CustomersManagerFragmentNEW) fragment).mLocClient.stop();
				}
				if (((CustomersManagerFragmentNEW) fragment).listlayout != null) {
					((CustomersManagerFragmentNEW) fragment).listlayout
							.setVisibility(View.VISIBLE);
					((CustomersManagerFragmentNEW) fragment).mapll
							.setVisibility(View.GONE);
				}
				if (((CustomersManagerFragmentNEW) fragment).indicator1 != null) {
					((CustomersManagerFragmentNEW) fragment).indicator1
							.setVisibility(View.VISIBLE);
					((CustomersManagerFragmentNEW) fragment).indicator2
							.setVisibility(View.INVISIBLE);
				}
			} else if (tabId.equals("map")) {
				if (((CustomersManagerFragmentNEW) fragment).indicator1 != null) {
					((CustomersManagerFragmentNEW) fragment).indicator1
							.setVisibility(View.INVISIBLE);
					((CustomersManagerFragmentNEW) fragment).indicator2
							.setVisibility(View.VISIBLE);
				}
				// While the customer load is running, the method returns here. The map is not
				// built, no fragment is swapped, and mLastTab keeps its old value.
				if (((CustomersManagerFragmentNEW) fragment).DataLoading()) {
					return;
				} else {
					((CustomersManagerFragmentNEW) fragment).initsearch();
					((CustomersManagerFragmentNEW) fragment).listtomap();
					// Restarts the location client that the list tab stopped.
					if (!((CustomersManagerFragmentNEW) fragment).mLocClient
							.isStarted()) {
						((CustomersManagerFragmentNEW) fragment).mLocClient
								.start();
					}
					tt = true;
					if (((CustomersManagerFragmentNEW) fragment).listlayout != null) {
						((CustomersManagerFragmentNEW) fragment).listlayout
								.setVisibility(View.GONE);
						((CustomersManagerFragmentNEW) fragment).mapll
								.setVisibility(View.VISIBLE);
					}
				}
			}
			// Swaps fragments only when the tab really changed. The old tab's fragment is
			// detached, and the new one is created the first time or reattached after that. The
			// transaction is committed, and the host's child manager then runs its pending
			// transactions at once.
			if (mLastTab != newTab) {
				FragmentTransaction ft = mActivity.getSupportFragmentManager()
						.beginTransaction();
				if (mLastTab != null) {
					if (mLastTab.fragment != null) {
						ft.detach(mLastTab.fragment);
					}
				}
				if (newTab != null) {
					if (newTab.fragment == null) {
						newTab.fragment = Fragment.instantiate(mActivity,
								newTab.clss.getName(), newTab.args);

						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}

				mLastTab = newTab;
				ft.commit();
				fragment.getChildFragmentManager()
						.executePendingTransactions();
			}
		}
	}

}
