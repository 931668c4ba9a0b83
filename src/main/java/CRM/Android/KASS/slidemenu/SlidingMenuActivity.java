/*
 * Hosts the main screen: a sliding side menu beside a content frame that holds a separate stack of
 * fragments for each tab. mStacks maps each tab name to a stack of fragment tags. showFragment
 * pushes a tag and adds or reshows its fragment, and popFragments removes the top fragment and
 * shows the one below it. tagString remembers the tag shown last, so back presses reach the
 * visible fragment, while activity results go to the top of the current tab's stack. onCreate
 * builds the stacks before its first showFragment call, then sets up the menu, feedback and update
 * services. With no stored account it opens the welcome screen; otherwise it authenticates the
 * account and binds the device before starting FayeService.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.FayeService;
import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.WelcomeActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Service;
import CRM.Android.KASS.net.ServiceNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.views.PreferenceFragment;
import CRM.Android.KASS.views.PreferenceItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.maketion.uploadSdk.MkxBackAuth;
import cn.maketion.uploadSdk.MkxServer;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Stack;

public class SlidingMenuActivity extends ActionBarSherlockActivity implements PreferenceFragment.OnPreferenceAttachedListener {
	/**
	 * Keys of mStacks and the values mCurrentTab takes; onCreate creates a stack for each of these
	 * except TAB_M.
	 */
	public static final String TAB_A = "personalpage";
	public static final String TAB_B = "newspage";
	public static final String TAB_C = "customer";
	public static final String TAB_D = "order";
	public static final String TAB_E = "report";
	public static final String TAB_F = "task";
	public static final String TAB_G = "note";
	public static final String TAB_H = "team";
	public static final String TAB_I = "setting";
	public static final String TAB_J = "product";
	public static final String TAB_K = "orderReport";
	public static final String TAB_L = "productReport";
	public static final String TAB_M = "orderUserReport";
	public static final String TAB_O = "timesSquareReport";
	protected String mCurrentTab;
	/**
	 * Each stack holds fragment tags in the order they were added, so its top element is the tag
	 * of the fragment visible in that tab.
	 */
	public HashMap<String, Stack<String>> mStacks;
	private Fragment mContent;

	private static final String TAG = "SlidingMenuActivity";
	/**
	 * URL of the avatar last requested, compared in getUserAvatar so the same image is not fetched
	 * again on every menu open.
	 */
	private String image_url_pre="";
	/**
	 * Forces the first avatar request whatever image_url_pre holds.
	 */
	private boolean isFirstGetAvatar=true;
	/**
	 * Time of the back press that showed the exit toast; a second press within 2000 ms of it
	 * closes the activity.
	 */
	private long exitTime = 0;
	public int STOP_SERVICE = 0;

	FragmentManager fragmentManager;
	/**
	 * Tag of the fragment most recently shown, set by showFragment and popFragments and read by
	 * onKeyDown.
	 */
	public String tagString;
	/**
	 * Set by the five-argument showFragment: true when it reshowed a fragment already in the
	 * manager, false when it added a new one.
	 */
	boolean isstart;


	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSlidingActionBarEnabled(true);


		if (mContent == null) {
			// The customer manager fragment is the default content, shown under TAB_C.
			mContent = new CustomersManagerFragmentNEW();
		}
		setContentView(R.layout.content_frame);

		// 设置设置默认的页面 以此来设置也应该可以来设置默认的页面
		mCurrentTab = TAB_C;

		// Stacks must exist before the showFragment call below, because showFragment pushes onto
		// mStacks.get(mCurrentTab).
		mStacks = new HashMap<String, Stack<String>>();
		mStacks.put(TAB_A, new Stack<String>());
		mStacks.put(TAB_B, new Stack<String>());

		mStacks.put(TAB_C, new Stack<String>());
		mStacks.put(TAB_D, new Stack<String>());
		mStacks.put(TAB_E, new Stack<String>());

		mStacks.put(TAB_F, new Stack<String>());
		mStacks.put(TAB_G, new Stack<String>());
		mStacks.put(TAB_H, new Stack<String>());
		mStacks.put(TAB_I, new Stack<String>());
		mStacks.put(TAB_J, new Stack<String>());

		mStacks.put(TAB_K, new Stack<String>());
		mStacks.put(TAB_L, new Stack<String>());
		mStacks.put(TAB_O, new Stack<String>());

		// Nothing has been shown yet, so getLastPushed() returns null and nothing is hidden; the
		// fragment is added with tag TAB_C, which is also pushed onto TAB_C's own stack.
		showFragment(R.id.content_frame, mContent, TAB_C, getLastPushed(), false);

		// customize the SlidingMenu
		setBehindContentView(R.layout.menu_frame);
		// Tagged "menu" so onOpened and onDestroy can find this fragment again.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment(), "menu").commit();
		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.3f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);


		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// Refreshes the menu on every open: name, organization and avatar, plus the team
				// icon, which switches to its alert version when getteam_alter() is 2 or more.
				MenuFragment menuFragment= (MenuFragment)getSupportFragmentManager().findFragmentByTag("menu");
				getUserAvatar(menuFragment.getRbtn_personalpage());
				if(((MyApp)getApplication()).getteam_alter()>=2){
					menuFragment.getRbtn_team().iconimg.setImageDrawable(getResources().getDrawable(R.drawable.rbtn_menu_team_alter));
				}else{
					menuFragment.getRbtn_team().iconimg.setImageDrawable(getResources().getDrawable(R.drawable.rbtn_menu_team));
				}

			}
		});


		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {

			}
		});

		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				// The registered close callback runs first; then the top fragment of the current
				// tab gets a direct onResume call so it can refresh after the menu hides.
				mClosedListener.onClose();

				fragmentManager = getSupportFragmentManager();
				if (mStacks.get(mCurrentTab).size() > 0) {
					Fragment currentFragment = fragmentManager.findFragmentByTag(mStacks.get(mCurrentTab).lastElement());
					if (currentFragment != null) {
						currentFragment.onResume();
					}
				}
			}
		});

		setUmentFeedBack();
		setUmengUpdateAgent();
		// Locks the screen to portrait.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  

		// finish() does not return from onCreate, so onCreate returns here to skip the device
		// binding below when there is no account.
		if(((MyApp)getApplication()).getAccount()==null){
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}else{
			// MKX authentication uses the stored account's id.
			authenticateAccount(((MyApp)getApplication()).getAccount().getId());
		}


		Service dservice = new Service();

		TelephonyManager  tm= (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);  

		// The device id serves as the binding token; FayeService starts only after the server
		// accepts the binding, and a failed binding is just logged.
		dservice.token = tm.getDeviceId();
		new ServiceNet(this, ((MyApp)getApplication()).getAuthToken()).devicesBinding(dservice, new RESTListener(){
			@Override
			public void onSuccess(Object response) {
				startService(new Intent(SlidingMenuActivity.this, FayeService.class));
			}
			@Override
			public void onError(Object response) {
				Log.i(TAG, "FAYE failse:"+response.toString());
			}
		});
	}

	/**
	 * Replaces the no-op default below; onClosed calls the listener each time the menu finishes
	 * closing.
	 */
	public void setOnClosedListener(OnClosedCallListener listener){
		mClosedListener = listener;
	}

	private OnClosedCallListener mClosedListener = new OnClosedCallListener() {

		@Override
		public void onClose() {

		}
	};

	public interface OnClosedCallListener{
		public void onClose();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result on to the top fragment of the current tab; with an empty stack the
		// result is dropped.
		if(mStacks.get(mCurrentTab).size()!= 0){
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment currentFragment = fragmentManager.findFragmentByTag(mStacks.get(mCurrentTab).lastElement());

			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The visible fragment gets the back key first. Only when it declines and is the root
			// of its tab does the exit check run: a press at t=0 shows the toast, a press at
			// t=1500 ms clears the auth token and finishes, and a press at t=2500 ms shows the
			// toast again.
			Fragment currentFragment = fragmentManager.findFragmentByTag(getLastPushed());
			boolean backHandledByFragment = ((BaseFragment) currentFragment).onBackPressed();
			if(!backHandledByFragment && (mStacks.get(mCurrentTab).size()==1)){
				if(System.currentTimeMillis() - exitTime > 2000){
					((MyApp)getApplication()).showToastMessage("再按一次退出程序");
					exitTime = System.currentTimeMillis();
				}else{
					((MyApp)getApplication()).setAuthToken("");
					finish();
				}
			}
			// Always returns true, so the system never handles back itself while this activity is
			// running.
			return true;  
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden whenever the activity returns to the foreground.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Looks up each tab's root fragment by tag, then the menu and "customerhome" fragments.
		remove(SlidingMenuActivity.TAB_A);
		remove(SlidingMenuActivity.TAB_B);
		remove(SlidingMenuActivity.TAB_C);
		remove(SlidingMenuActivity.TAB_D);
		remove(SlidingMenuActivity.TAB_E);
		remove(SlidingMenuActivity.TAB_F);
		remove(SlidingMenuActivity.TAB_G);
		remove(SlidingMenuActivity.TAB_H);
		remove(SlidingMenuActivity.TAB_I);
		remove(SlidingMenuActivity.TAB_J);

		remove(SlidingMenuActivity.TAB_K);
		remove(SlidingMenuActivity.TAB_L);
		remove(SlidingMenuActivity.TAB_O);

		remove("menu");
		remove("customerhome");
	}

	/**
	 * A tag with no matching fragment is skipped.
	 */
	private void remove(String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
		if(currentFragment!=null){
			fragmentManager.beginTransaction().remove(currentFragment);    	
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces the whole content frame without touching mStacks or tagString, then closes the
	 * menu.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;

		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	public void getUserAvatar(PreferenceItem rbtn_personalpage){
		String token =((MyApp)getApplication()).getAuthToken();			 		
		rbtn_personalpage.textView.setText(((MyApp)getApplication()).getAccount().user.name);
		if (((MyApp)getApplication()).getAccount().getOrganizationInfo_name()!=null){
			rbtn_personalpage.setSummary(((MyApp)getApplication()).getAccount().getOrganizationInfo_name());
		}

		// The avatar is fetched only when the URL is non-null and either differs from the last
		// request or this is the first call. If URL A is fetched on the first open, a second open
		// with A skips the request; if that request failed, onError has cleared image_url_pre, so
		// A counts as new and is fetched again.
		if (((MyApp)getApplication()).getAccount().user.image_url!=null 
				&& (!image_url_pre.equals(((MyApp)getApplication()).getAccount().user.image_url) || isFirstGetAvatar) ) {// avoid repeated avatar requests
			isFirstGetAvatar=false;
			image_url_pre = ((MyApp)getApplication()).getAccount().user.image_url;
			// Avatar size in pixels, taken from a dimension resource; the cast drops the fraction.
			int  avatar_size = (int)getResources().getDimension(R.dimen.userimagesize2);
			new UserInfoNet(SlidingMenuActivity.this, token).getAvatar(rbtn_personalpage,avatar_size,((MyApp)getApplication()).getAccount().user.image_url,new RESTListener() {

				@Override
				@SuppressLint("NewApi")
				public void onSuccess(Object response) {
				}

				@Override
				public void onError(Object response) {
					image_url_pre = "";
				}
			});
		}
	}


	public void setUmentFeedBack(){
		//enable the reply dialog show when app starts
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);	
	}

	public void setUmengUpdateAgent(){
		// Runs an update check at startup with the SDK's default settings.
		UmengUpdateAgent.update(this);

		LayoutInflater inflater = LayoutInflater.from(SlidingMenuActivity.this);
		View view = inflater.inflate(R.layout.umeng_example_update_main, null, false);

		Button checkUpdate = (Button) view.findViewById(R.id.umeng_example_update_btn_check_update);
		// This handler sets up a manual check: prompts on any network, no automatic popup, and
		// results sent to updateListener, which shows the dialog itself.
		checkUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				com.umeng.common.Log.LOG = true;
				/**
				 * 设置是否只在wifi下提示更新,当设置为false时,在wifi和gprs下都会提示,否则只在wifi下提示更新
				 */
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				/**
				 * 设置是否自动弹出更新提示框, 仅在 UpdateStatus.Yes 状态有效,
				 * 表示可以更新并且当前wifi状态允许更新;
				 * 设置为false时,手动调用UmengUpdateAgent.showUpdateDialog显示更新提示框
				 */
				UmengUpdateAgent.setUpdateAutoPopup(false);
				/**
				 * 设置检查更新结果的回调
				 */
				UmengUpdateAgent.setUpdateListener(updateListener);
				/**
				 * 设置此回调，会在下载结束的时候回调给用户
				 */
				UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {

					@Override
					public void OnDownloadEnd(int result) {
						Log.i(TAG, "download result : " + result);
						((MyApp)getApplication()).showToastMessage( "download result : " + result);
					}

				});
				UmengUpdateAgent.update(SlidingMenuActivity.this);
			}
		});
	}

	UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Status 0 opens the update dialog by hand because auto popup is switched off; 1 to 3
			// show toasts, and any other status is ignored.
			switch (updateStatus) {
			case 0: // has update
				Log.i("--->", "callback result");
				UmengUpdateAgent.showUpdateDialog(SlidingMenuActivity.this, updateInfo);
				break;
			case 1: // has no update
				((MyApp)getApplication()).showToastMessage( "没有更新");
				break;
			case 2: // none wifi
				((MyApp)getApplication()).showToastMessage( "没有wifi连接， 只在wifi下更新");
				break;
			case 3: // time out
				((MyApp)getApplication()).showToastMessage( "超时");
				break;
			}
		}
	};

	public void setLastPushed(String s) {
		tagString = s;
	}

	public String getLastPushed(){
		return tagString;
	}

	/**
	 * Needs at least two tags on the current stack, because it reads elementAt(size - 2). For
	 * example, with [customer, detail] it removes detail, shows customer with a right-slide
	 * animation, and records customer as the last pushed tag.
	 */
	public void popFragments() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment beneath the top is looked up before the pop changes the stack.
		Fragment currentFragment = fragmentManager.findFragmentByTag(mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2));

		// Pop current fragment from stack.. 
		String fragmentTag = mStacks.get(mCurrentTab).lastElement();

		// Remove current fragment in the stack. 
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(fragmentManager.findFragmentByTag(fragmentTag));

		mStacks.get(mCurrentTab).pop();

		getSupportFragmentManager();

		ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		ft.show(currentFragment);
		ft.commitAllowingStateLoss();

		setLastPushed(mStacks.get(mCurrentTab).lastElement());
	}

	/**
	 * 这个函数只是用在从一个fragment弹出后到前面一个fragment的时候，需要刷新前一个fragment
	 */
	public void popFragments(Bundle bundle) {
		// With fewer than two tags this does nothing. Otherwise it stores the bundle in
		// MyApp.bundle and records the revealed tag before popping. The revealed fragment then
		// gets a direct onResume call so it can read the bundle and refresh.
		if (mStacks.get(mCurrentTab).size() >= 2) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment currentFragment = fragmentManager.findFragmentByTag(mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2));

			setLastPushed(mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2));
			((MyApp)getApplication()).bundle = bundle;

			// Pop current fragment from stack.. 
			String fragmentTag = mStacks.get(mCurrentTab).lastElement();

			// Remove current fragment in the stack. 
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(fragmentManager.findFragmentByTag(fragmentTag));

			mStacks.get(mCurrentTab).pop();

			getSupportFragmentManager();

			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.show(currentFragment);
			ft.commitAllowingStateLoss();

			currentFragment.onResume();
		}
	}

	/**
	 * Hides the fragment tagged lastTag, if any. If a fragment with tag already exists it is shown
	 * again and nothing is pushed, so repeated calls do not add duplicate tags. Otherwise the tag
	 * is pushed onto the current tab's stack and showFragment is added with args. Either way, tag
	 * becomes the last pushed tag.
	 */
	public void showFragment(int rId, Fragment showFragment, String tag, String lastTag, boolean isAnima, Bundle args) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Slides the new fragment in from the right; popFragments uses the opposite animation.
		if (isAnima) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		if(lastTag!=null){
			Fragment lastFragment = fragmentManager.findFragmentByTag(lastTag);
			if(lastFragment!=null){
				ft.hide(lastFragment);
			}
		}
		if(fragmentManager.findFragmentByTag(tag)!=null){
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			showFragment.setArguments(args);
			ft.show(fragment);
		}else{
			mStacks.get(mCurrentTab).push(tag);
			showFragment.setArguments(args);
			ft.add(rId, showFragment, tag);
		}
		ft.commitAllowingStateLoss();
		setLastPushed(tag);
	}

	/**
	 * Works like the six-argument version, but sets no arguments, calls onPause directly on the
	 * fragment it hides, records isstart, and sets the tag as the breadcrumb title.
	 */
	public void showFragment(int rId, Fragment showFragment, String tag, String lastTag, boolean isAnima) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (isAnima) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		if(lastTag!=null){
			Fragment lastFragment = fragmentManager.findFragmentByTag(lastTag);
			if(lastFragment!=null){
				lastFragment.onPause();
				ft.hide(lastFragment);
			}
		}
		if(fragmentManager.findFragmentByTag(tag)!=null){
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			ft.show(fragment);
			isstart = true;
		}else{
			mStacks.get(mCurrentTab).push(tag);
			isstart = false;
			ft.add(rId, showFragment, tag).setBreadCrumbShortTitle(tag);
		}

		ft.commitAllowingStateLoss();
		setLastPushed(tag);
	}

	private void authenticateAccount(String userid) {
		try {
			// The MKX server is kept statically on MyApp, so other code can reach it after this
			// call.
			MyApp.setServer(MkxServer.getServer(this.getApplication()));
			Log.i(TAG, "server.auth()->start");

			String mskApiKey = "YOUR_MSK_API_KEY";
			String mskApiSecret="YOUR_MSK_API_SECRET";

			// The callback only logs: success needs errorCode 0 and isAuth() true. Every other
			// outcome is logged as a failure.
			MyApp.getServer().auth(mskApiKey, mskApiSecret, userid, new MkxBackAuth() {
				@Override
				public void onBack(int errorCode, String errorInfo) {
					// errorCode 为 0 表示授权连接成功
					if (errorCode == 0) {
						// MkxServer已连接并授权认证成功
						if (MyApp.getServer().isAuth()) {
							Log.i(TAG, "MSK->验证账户成功,用户ID：" + userid + "");
						} else {
							Log.i(TAG, "MSK->验证账户失败,用户ID：" + userid + "");
						}
					} else {
						// MskServer授权连接失败
						Log.i(TAG, "MSK->验证账户失败，errorInfo:" + errorInfo);
					}
					Log.i(TAG, "server.auth()->end");
				}
			});

		} catch (Exception e) {
			// Exceptions and Errors are both caught and logged, so a failed MKX setup does not
			// stop the rest of onCreate.
			e.printStackTrace();
			Log.e(this.getClass().getName(), "MKX验证账户异常");
		} catch (Error e) {
			e.printStackTrace();
			Log.e(this.getClass().getName(), "MKX验证账户错误");
		}
	}
	/**
	 * Sorts the screen's width-to-height ratio into size buckets. For example, 320x480 gives
	 * 0.667, which is above 0.633, so "320-480". 480x800 gives 0.6, so "480-800". 720x1280 gives
	 * 0.5625, so "720-1280". The initial "0" is always overwritten.
	 */
	private String getImageSize(){
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		double width = display.getWidth();
		double height = display.getHeight();
		double  division = width / height ;
		String imageSize = "0";
		if (division > 0.71) {
			imageSize = "240-480";
		} else if (division > 0.633) {
			imageSize = "320-480";
		} else if (division > 0.58) {
			imageSize = "480-800";
		}else {
			imageSize = "720-1280";
		}
		return imageSize;
	}
	/**
	 * Required by PreferenceFragment.OnPreferenceAttachedListener; this activity does nothing with
	 * the attached screen.
	 */
	@Override
	public void onPreferenceAttached(PreferenceScreen root, int xmlId) {
	}
	
	
}
