/*
 * Shows the user's team as a grid. buildGroupList asks GroupNet for the members, appends one blank
 * UserInfo, and hands the list and emptyView to a fresh GroupAdapter. The list is fetched in
 * onCreate, again in onNewIntent, and after GroupInvitedActivity returns for request code apply.
 * The action-bar home item opens the side menu and the more item opens the invite screen, while
 * the empty view's button opens SystemContactsForInviteActivity.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.GroupAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.views.GirdViewInScoll;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

// 团队界面
public class GroupActivity extends BaseActivity {
	// 团队布局中，团队视图对象gdv_group
	private GirdViewInScoll gdv_group;

	// 团队成员Adapter
	private GroupAdapter adapter;

	// 退出按钮
	Button btn_quit;
	ScrollView scrollview;
	/**
	 * Hidden when the member request finishes, on success and on error alike.
	 */
	LoadingView loadingView;
	LinearLayout button;
	/**
	 * Passed to GroupAdapter on each rebuild, so setempty must have assigned it before the first
	 * response arrives.
	 */
	public View emptyView;
	/**
	 * Request code shared by the startActivityForResult calls and the switch in onActivityResult.
	 */
	private final int apply = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs a "TeamPage" event with Umeng analytics each time the activity is created.
		MobclickAgent.onEvent(this, "TeamPage");
		setContentView(R.layout.group);
		initBar();
		findViews();
		addListeners();
		// Runs before buildGroupList so emptyView is set when the success handler builds the
		// adapter.
		setempty();
		buildGroupList();
	}

	/**
	 * Reloads the team when an existing instance receives a new intent.
	 */
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		buildGroupList();
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back presses return false without calling super.onKeyDown, so the default back
			// handling is not started from this method.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	public void setempty() {
		// The layout's emptyview must be a RelativeLayout for this cast to succeed.
		emptyView = (RelativeLayout) findViewById(R.id.emptyview);
		Button button = (Button) emptyView
				.findViewById(R.id.emptyview_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GroupActivity.this,
						SystemContactsForInviteActivity.class);
				startActivity(intent);
			}
		});
		button.setText(R.string.group_add);
		emptyView.setBackgroundResource(R.drawable.groupempty);
	}
	
	/**
	 * Header-based setup matching initBar: left button opens the menu, right button opens
	 * GroupInvitedActivity with the same request code.
	 */
	private void initHeader() {
		MobileHeader mHeader = (MobileHeader) findViewById(R.id.groupheader);

		mHeader.setLeftButtonImageBackgroundResource(R.drawable.btn_menu);

		mHeader.setTitleText(R.string.myteam);

		mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slideByMenu();
			}
		});

		mHeader.setRightButtonText(R.string.apply);

		mHeader.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupActivity.this,
						GroupInvitedActivity.class);
				startActivityForResult(intent, apply);
			}
		});

		mHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	
	private void initBar() {
		hideAllItem();
		actionBar.setTitle(R.string.myteam);
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				slideByMenu();
			}

		});
		
		setMoreItemVisible(true);
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				Intent intent = new Intent(GroupActivity.this,
						GroupInvitedActivity.class);
				startActivityForResult(intent, apply);
			}

		});
	}
	/**
	 * find view
	 */
	private void findViews() {
		btn_quit = (Button) findViewById(R.id.btn_quit);
		gdv_group = (GirdViewInScoll) findViewById(R.id.gdv_group);
		// Scrollbars are turned off on the grid.
		gdv_group.setHaveScrollbar(false);
		loadingView = (LoadingView) findViewById(R.id.orderloading);
		scrollview = (ScrollView) findViewById(R.id.customer_group);
		button = (LinearLayout) findViewById(R.id.ScrollviewLayout);
	}

	/**
	 * add listeners
	 */
	private void addListeners() {

		// Item taps are accepted but currently do nothing.
		gdv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	/**
	 * 建立团队列表
	 */
	public void buildGroupList() {
		// A new GroupNet is built on every call with the current auth token.
		GroupNet groupNet = new GroupNet(GroupActivity.this, getAuthToken());
		groupNet.show(new RESTListener() {

			@Override
			public void onSuccess(Object response) {
				loadingView.setVisibility(View.GONE);
				// The cast assumes GroupNet.show delivers an ArrayList of UserInfo.
				ArrayList<UserInfo> userList = (ArrayList<UserInfo>) response;
				UserInfo userInfo = new UserInfo();
				// The appended member has an empty id, e.g. 3 team members give the adapter 4
				// items.
				userInfo.id = "";
				// 列表末尾追加一个空白成员项
				userList.add(userInfo);
				if (adapter != null) {
					// The previous adapter is cleared before it is replaced by the new one.
					adapter.clear();
				}
				adapter = new GroupAdapter(GroupActivity.this,
						userList, emptyView);
				gdv_group.setAdapter(adapter);
			}

			@Override
			public void onError(Object response) {
				loadingView.setVisibility(View.GONE);
				((MyApp) getApplication()).showToastMessage(response.toString());
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The team is reloaded for this request code whatever resultCode the invite screen
		// returned.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case apply:
			buildGroupList();
			break;
		}
	}
}
