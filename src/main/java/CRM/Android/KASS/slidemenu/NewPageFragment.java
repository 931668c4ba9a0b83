/*
 * Shows a pull-to-refresh timeline of TimerShafts entries above a header area with a flag image, a
 * check button, a count text and the user's avatar. onActivityCreated binds the views first, then
 * wires listeners, loads user info, fetches the first timeline page (end_id null) and asks
 * IndexNet for a count shown in textView. Pull-down reloads from the start and builds a new
 * adapter. Pull-up passes the id of the last loaded entry, so buildTimeShaftList appends the next
 * page to the shared timerShafts list. onResume re-applies the action bar, the avatar and the flag
 * image each time the fragment comes back.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.NewPageViewActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.NewPageAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.TimerShafts;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.views.LoadingView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//动态
public class NewPageFragment extends BaseFragment 
{
	
	protected static final Activity activity = null;
	public View headerView;
	public Customer customer;
	public View emptyView;
	
	UserInfo userInfo;
	
	public LoadingView loadingView;
	
	private String TAG="NewPageActivity";
	private PullToRefreshListView listView;
	private NewPageAdapter newPageAdapter;
	/**
	 * Entries currently on screen. A full reload replaces this list and pull-up appends to it, and
	 * the id of its last element is the paging cursor.
	 */
	private ArrayList<TimerShafts> timerShafts=new ArrayList<TimerShafts>();
	private ImageView image1,image3;
	public LinearLayout newpage_dataLayout;
	private MobileHeader mobileHeader;	
	private ImageView user_photo;
	private TextView textView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment's container attaches the returned view
		// itself.
		View view = inflater.inflate(R.layout.newpage_main, container,false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
    	MobclickAgent.onEvent(mActivity, "StatusPage");
		// Must run before anything else here: every later step dereferences the view fields it
		// fills, and getView() only has a view after onCreateView.
		findViews();
		
    	MyApp myapp = (MyApp)mActivity.getApplication();
    	// The flag image follows the app-wide customer_sea setting, and onResume repeats this
    	// choice.
    	if (myapp.getCustomer_sea())
    	{
    		image1.setImageResource(R.drawable.customer_sea_flag);
    	}
    	else
    	{
    		image1.setImageResource(R.drawable.cards);
    	}
    	
		addListeners();
		getUserInfo();
		
		// A null end_id asks for the first page and takes the replace path, which creates
		// newPageAdapter.
		buildTimeShaftList(null);
		
		IndexNet indexnet = new IndexNet(mActivity,getAuthToken());
		// The timeline request may not have answered yet when the count arrives, so the adapter
		// can still be null here.
		indexnet.checkCount(new RESTListener() 
		{
			@Override
			public void onSuccess(Object msg) 
			{
				textView.setText(String.valueOf(msg));
				Log.v(TAG,String.valueOf(msg));
				if (newPageAdapter!= null)
				{
					newPageAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onError(Object msg) 
			{
				showToast(String.valueOf(msg));
			}
		});
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() 
	{	
		super.onStart();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Applies the action bar only when this page is the last one the activity pushed.
		initBar();
		
		getUserAvatar();;
		MyApp myapp = (MyApp)mActivity.getApplication();
    	if (myapp.getCustomer_sea())
    	{
    		image1.setImageResource(R.drawable.customer_sea_flag);
    	}
    	else
    	{
    		image1.setImageResource(R.drawable.cards);
    	}
    	
	}
	
	/**
	 * Together with image_url_pre, this lets getUserAvatar skip downloading the same URL again on
	 * each resume.
	 */
	private boolean isFirstGetAvatar = true;
	private String image_url_pre = "";
	private void getUserAvatar() 
	{
		String auth_token = ((MyApp)mActivity.getApplication()).getAuthToken();

		// Loads when a URL exists and this is the first call or the URL changed. Example: first
		// resume with "a" loads and stores "a", a second resume with "a" is skipped, and a later
		// "b" loads again.
		if (((MyApp)mActivity.getApplication()).getAccount().user.image_url != null
				&& !(image_url_pre.equals(
				((MyApp)mActivity.getApplication())
						.getAccount().user.image_url) && (!isFirstGetAvatar))) 
		{
			isFirstGetAvatar = false;
			image_url_pre = ((MyApp)mActivity.getApplication()).getAccount().user.image_url;
			int image_size = (int) this.getResources().getDimension(R.dimen.userimagesize2);
			UserInfoNet user = new UserInfoNet(mActivity, auth_token);
	        // Both listeners are empty, so success and failure of the avatar download are not
	        // handled here.
	        user.getAvatar(user_photo, ((MyApp)mActivity.getApplication()).getAccount().user.image_url, 
	        		new RESTListener() 
	        {
				
				@Override
				@SuppressLint("NewApi")
				public void onSuccess(final Object msg) {
					
				}

				@Override
				public void onError(final Object msg) {

				}
			});
		}
    
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	private void setEmptyView() 
	{
		emptyView = LayoutInflater.from(mActivity).inflate(R.layout.emptyview,null);
		emptyView.setBackgroundResource(R.drawable.orderempty);
        ((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
	}
	
	private void initHeader() 
	{
		mobileHeader = (MobileHeader)getView().findViewById(R.id.groupheader);
		mobileHeader.setTextViewImageBackgroundResource(R.drawable.title_number);//textView
    	mobileHeader.setLeftButtonImageBackgroundResource(R.drawable.btn_menu);//left
    	mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) {
				slideByMenu();
				
			}
		});
    	mobileHeader.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}
	
	private void initBar() 
	{
		// Compared with == against the literal "newspage".
		if (mActivity.getLastPushed() == "newspage") 
		{
			mActionBar.setTitle(R.string.newspage);
			mActivity.hideAllItem();
			mActivity.invalidateOptionsMenu();
		}
	}
	
	private void findViews() 
	{
		listView = (PullToRefreshListView) getView().findViewById(R.id.pull_to_refresh_listview);
		newpage_dataLayout=(LinearLayout)getView().findViewById(R.id.newpage_data);
		loadingView = (LoadingView)getView().findViewById(R.id.newpageloading);
		image1=(ImageView)getView().findViewById(R.id.image1);
		image3=(ImageView)getView().findViewById(R.id.image3);
		user_photo = (ImageView)getView().findViewById(R.id.photo_image);
		textView=(TextView)getView().findViewById(R.id.text);
	}
	
	private void getUserInfo() 
	{
		UserInfoNet userInfoNet=new UserInfoNet(mActivity,((MyApp)mActivity.getApplication()).getAuthToken());
		// Fetches the user's info. With no image_url the default picture is shown, otherwise the
		// avatar is downloaded into the same user_photo that getUserAvatar also writes.
		userInfoNet.New(new RESTListener() 
		{
			@Override
			public void onSuccess(Object msg) 
			{
				userInfo = (UserInfo) msg;
				if (userInfo.image_url == null) 
				{
					user_photo.setImageResource(R.drawable.user_img);
				} 
				else 
				{
							UserInfoNet userInfoNet=new UserInfoNet(mActivity,((MyApp)mActivity.getApplication()).getAuthToken());
							userInfoNet.getAvatar(user_photo,userInfo.image_url,new RESTListener() 
							{
								@Override
								public void onSuccess(Object msg) 
								{
								}

								@Override
								public void onError(Object msg) 
								{
									
								}
							});
				}
				
				
				
			}

			@Override
			public void onError(Object msg) 
			{
				
			}
		});
	}
	
	//设置监听
	private void addListeners() 
	{
		// BOTH enables pull-down for a full reload and pull-up for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				String label = DateUtils.formatDateTime(mActivity,System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A null cursor means a full reload that replaces the list and the adapter.
				buildTimeShaftList(null);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{

				String label = DateUtils.formatDateTime(mActivity,System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// With no adapter or no rows there is no last id to page from, so only the spinner
				// is stopped. Example: with 20 rows loaded, the cursor is timerShafts.get(19).id.
				if(newPageAdapter!=null)
				{
					if(newPageAdapter.getCount()==0)
					{
						listView.onRefreshComplete();
					}
					else
					     buildTimeShaftList(timerShafts.get(timerShafts.size()-1).id);
				}
				else
				{
					listView.onRefreshComplete();
				}

			}
		});
		
		image1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent=new Intent();
				intent.setClass(mActivity, NewPageViewActivity.class);
				startActivity(intent);
			}
		});
		image3.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				MobclickAgent.onEvent(mActivity, "StatusCheckingClick");
				IndexNet indexnet = new IndexNet(mActivity,getAuthToken());
				// The reply is written to textView unless it equals the literal compared below.
				// Errors are shown as a toast.
				indexnet.check(new RESTListener() 
				{
					@Override
					public void onSuccess(Object msg) 
					{
						if(!String.valueOf(msg).equals("已签到"))
						{
							textView.setText(String.valueOf(msg));
						}
					}

					@Override
					public void onError(Object msg) 
					{
						showToast(String.valueOf(msg));
					}
				});
			}
		});
	
		
	}//监听
	
	//动态信息归类
	private void buildTimeShaftList(final String end_id) 
	{
		// Declared final because the listener reads the parsed list back from this same instance
		// once the reply arrives.
		final IndexNet indexnet = new IndexNet(mActivity,getAuthToken());
		indexnet.timerShafts(end_id, new RESTListener() 
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object msg) 
			{
				loadingView.setVisibility(View.GONE);
				ArrayList<TimerShafts> cuTimeShafts = new ArrayList<TimerShafts>();
				
				// The list comes from indexnet, not from msg.
				cuTimeShafts = (ArrayList<TimerShafts>) indexnet.getTimerShaftsList();
				// After a removal, i-- makes the next pass look at the element that shifted into
				// slot i. Example: removing index 3 of 5 moves the old index 4 to 3, and i-- then
				// i++ checks index 3 again.
				for (int i = 0; i < cuTimeShafts.size(); i++) 
				{
					if (cuTimeShafts.get(i).data_type.equals("Order")) 
					{
						if(cuTimeShafts.get(i).getOrder() == null && cuTimeShafts.get(i).user_id.equals(getMyApp().getAccount().user.id))
						{
							// 去掉自己的、没有订单内容的订单动态
							cuTimeShafts.remove(i);
							i--;
						}
					}
				}

								// Append path. It relies on newPageAdapter existing, which holds
								// because pull-up only sends a non-null id when the adapter is
								// set. An empty page shows the end-of-data toast, and the return
								// skips the replace path.
								if(end_id!=null)//上拉更新了
								{
									for(TimerShafts timerShaft:cuTimeShafts)
									{
										timerShafts.add(timerShaft);
									}
									//加载完刷新
									newPageAdapter.notifyDataSetChanged();
									
									listView.onRefreshComplete();	//停止
									
									if(cuTimeShafts.size() == 0)
									{
										showToast("这已经是最后一条数据了");
									}
									return;
								}
									// The old adapter's bitmaps are cleared only when there was
									// data, just before the adapter is discarded.
									if(timerShafts.size() > 0)
									{
										newPageAdapter.cleanBitMapFectched();
									}
									// The new adapter is built over this list, so later pull-up
									// appends to timerShafts reach it.
									timerShafts = cuTimeShafts;
									
									newPageAdapter = new NewPageAdapter(mActivity,NewPageFragment.this,timerShafts,getMyApp().getAccount().user.id);
									listView.setAdapter(newPageAdapter);//设置listview
									listView.onRefreshComplete();//停止
			}
			@Override
			public void onError(Object msg)
			{
				// On failure the current list stays as it is, and only the loading view and the
				// spinner are stopped.
				loadingView.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}
		});

	}

}
