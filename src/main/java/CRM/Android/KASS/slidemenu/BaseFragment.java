/*
 * Base class for fragments hosted by a SlidingMenuActivity. On each resume it ties the action bar
 * icon and the sliding-menu gesture to the depth of the current tab's fragment stack. It also
 * reports resume and pause to Umeng analytics and installs a home callback that toggles the
 * sliding menu.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.models.NEW.MethodBuilder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
	public SlidingMenuActivity mActivity;
	public ActionBar mActionBar;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The host must be a SlidingMenuActivity, or this cast throws; its actionBar field is read
		// here, so the activity's onCreate must already have run.
		mActivity = (SlidingMenuActivity) getActivity();
		mActionBar = mActivity.actionBar;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		initBar();
		MobclickAgent.onResume(getActivity());
		// With more than one fragment on the current tab's stack, the swipe that opens the menu is
		// turned off and the back icon is shown; with a single fragment, edge swipes open the menu
		// and the home icon returns.
		if (mActivity.mStacks.get(mActivity.mCurrentTab).size()>1) {
			mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}else {
			mActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
		if(mActivity.mStacks.get(mActivity.mCurrentTab).size() > 1){
			mActivity.setActionbarback();
		}else{
			mActivity.setActionbarHome();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	public boolean onBackPressed(){
		return false;
	}
	
	public void passdata(Bundle bundle){
		setArguments(bundle);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void slideByMenu(){
		MobclickAgent.onEvent(mActivity, "MainClick");
	    // Logs the click, then toggles the sliding menu 100 ms later on the current thread's
	    // looper instead of at once.
	    new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.toggle();
            }
        }, 100);
	}
	
	public MyApp getMyApp(){
		return (MyApp)mActivity.getApplication();
	}
	
	public String getAuthToken(){
		return ((MyApp)mActivity.getApplication()).getAuthToken();
	}
	
	public void showToast(String message){
		((MyApp)mActivity.getApplication()).showToastMessage(message);
	}
	
	private void initBar() {
		//初始化navigationitem
		mActivity.setHomeSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				slideByMenu();
			}
		});
	}
	
}
