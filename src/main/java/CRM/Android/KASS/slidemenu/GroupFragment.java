/*
 * Shows the user's team as a grid of members and lets them leave the team or open team
 * invitations. When the host activity is created, the fragment wires up its views, the quit button
 * and the empty-state view. On every resume it sets up the action bar and reloads the member list
 * through GroupNet. Both the quit flow and a returning invitation screen reload the list by
 * calling buildGroupList again. The adapter is rebuilt from each server response, with one blank
 * member added at the end.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.GroupInvitedActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.SystemContactsForInviteActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.GroupAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.views.AlertMsgDialog;
import CRM.Android.KASS.views.GirdViewInScoll;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.util.BitmapManager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GroupFragment extends BaseFragment {

	private String TAG = "GroupFragment";
	/**
	 * Quit-team button; it only acts while the grid holds at least one real member (see
	 * addListeners).
	 */
	Button btn_quit;
	private GirdViewInScoll gdv_group;
	private GroupAdapter adapter;
	ScrollView scrollview;
	LinearLayout button;
	LoadingView loadingView;
	/**
	 * Request code for the invitation screen; onActivityResult matches it as case 1 to refresh the
	 * list.
	 */
	private final int apply = 1;
	/**
	 * Empty-state layout, passed to every GroupAdapter built in buildGroupList.
	 */
	public View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MobclickAgent.onEvent(mActivity, "TeamPage");
		findViews();
		addListeners();
		setempty();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Rebuilding the list here, and not only once at creation, keeps the grid current after
		// returning from other screens.
		super.onResume();
		initBar();
		buildGroupList();
	}

	public void setempty() {
		// Sets up the empty-state view: its button opens the contacts screen for inviting people,
		// and its background is the groupempty drawable.
		emptyView = ((RelativeLayout) getView().findViewById(R.id.emptyview));

		Button button = (Button) emptyView.findViewById(R.id.emptyview_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(mActivity, SystemContactsForInviteActivity.class);
				startActivity(intent);
			}
		});
		button.setText(R.string.group_add);
		// The decoded background bitmap is kept in the app-wide cache under a fixed key, so only
		// the first setup decodes the resource and later ones reuse that bitmap.
		if (MyApp.getCache().isCached("R.drawable.groupempty")) {
			Bitmap tBitmap = MyApp.getCache().get("R.drawable.groupempty");
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
		} else {
			Bitmap tBitmap = BitmapManager.readBitMap(getActivity(), R.drawable.groupempty, null);
			emptyView.setBackgroundDrawable(new BitmapDrawable(tBitmap));
			MyApp.getCache().put("R.drawable.groupempty", tBitmap);
		}

	}

	@SuppressWarnings("unused")
	private void initHeader() {

		MobileHeader header = (MobileHeader) getView().findViewById(R.id.groupheader);
		header.setLeftButtonImageBackgroundResource(R.drawable.btn_menu);
		header.setTitleText(R.string.myteam);
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideByMenu();
			}
		});
		header.setRightButtonText(R.string.apply);
		header.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, GroupInvitedActivity.class);
				startActivityForResult(intent, apply);

			}
		});

		header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	private void initBar() {
		// The bar is changed only when the activity's last pushed tab is "team"; it then shows a
		// single invite item that opens GroupInvitedActivity for result.
		if (mActivity.getLastPushed() == "team") {

			mActivity.hideAllItem();
			mActivity.setMoreItemVisible(true);
			mActivity.setMoreItemDrawable(R.drawable.invite_notice);
			mActivity.setMoreSelected(new MethodBuilder() {
				@Override
				public void startMethod() {
					Intent intent = new Intent(mActivity, GroupInvitedActivity.class);
					startActivityForResult(intent, apply);
				}
			});
			mActionBar.setTitle(R.string.team);
			mActivity.invalidateOptionsMenu();

		}
	}

	private void findViews() {
		btn_quit = (Button) getView().findViewById(R.id.btn_quit);
		gdv_group = (GirdViewInScoll) getView().findViewById(R.id.gdv_group);
		// Turns off the grid's own scrollbar; the grid sits inside the ScrollView found below.
		gdv_group.setHaveScrollbar(false);
		loadingView = (LoadingView) getView().findViewById(R.id.orderloading);
		scrollview = (ScrollView) getView().findViewById(R.id.customer_group);
		button = (LinearLayout) getView().findViewById(R.id.ScrollviewLayout);

	}

	private void addListeners() {

		btn_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter always holds one extra blank entry, so a count above 1 means at
				// least one real member; for example, two members give a count of 3 and the dialog
				// is shown.
				if (adapter != null && adapter.getCount() > 1) {
					final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(mActivity,
							R.style.dialog_window);
					alertMsgDialog.show();
					alertMsgDialog.setTitle(getString(R.string.quit_group));
					alertMsgDialog.setMessage(getString(R.string.quit_group_sure));
					alertMsgDialog.setleftbuttontext(getString(R.string.m_sure));
					alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Leaving is confirmed by the dialog's left button; success reloads
							// the list, and the dialog is dismissed at once without waiting for
							// the request.
							GroupNet groupNet = new GroupNet(mActivity, getAuthToken());
							groupNet.leave(new RESTListener() {
								@Override
								public void onSuccess(Object response) {
									buildGroupList();
								}

								@Override
								public void onError(Object response) {
									// A count of 1 means only the blank entry is left, so a fixed
									// "no team" message replaces the server's error text.
									if (adapter.getCount() == 1) {
										showToast(getString(R.string.group_no_add));
									} else {
										showToast(response.toString());
									}
								}
							});
							alertMsgDialog.dismiss();
						}
					});
					alertMsgDialog.setrightbuttontext(getString(R.string.m_cancel));
					alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertMsgDialog.dismiss();
						}
					});
				}

			}
		});

		gdv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			}
		});

	}

	public void buildGroupList() {

		GroupNet groupNet = new GroupNet(mActivity, getAuthToken());
		// Fetches members asynchronously; the loading view is hidden whether the call succeeds or
		// fails.
		groupNet.show(new RESTListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(final Object response) {
				loadingView.setVisibility(View.GONE);
				// The response is cast to a list of UserInfo, and a blank member with an empty id
				// is added at its end, making each grid one item longer than the server list.
				ArrayList<UserInfo> userList = (ArrayList<UserInfo>) response;
				UserInfo blank = new UserInfo();
				blank.id = "";
				userList.add(blank);
				// The previous adapter is cleared before a fresh one is built around the new list
				// and handed to the grid.
				if (adapter != null) {
					adapter.clear();
				}
				adapter = new GroupAdapter(mActivity, userList, emptyView);
				gdv_group.setAdapter(adapter);

			}

			@Override
			public void onError(Object response) {
				loadingView.setVisibility(View.GONE);
				((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Case 1 is the apply request code, so returning from GroupInvitedActivity refreshes the
		// member list whatever its result code.
		case 1:
			buildGroupList();
			break;

		}
	}

}
