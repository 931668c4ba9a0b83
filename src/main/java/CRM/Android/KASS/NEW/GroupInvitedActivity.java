/*
 * Shows the current user's group applications and messages in a pull-to-refresh list, fetched from
 * the server through GroupNet. The first load runs from onCreate, and every pull-down runs it
 * again. Each successful fetch replaces the adapter with a new one built from the returned list.
 * The back action finishes with result code 1 only when the current adapter's groupaccept count is
 * at least 1. The clear-all action deletes the messages on the server and empties the adapter's
 * list only after that request succeeds.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.GroupInvitedAdapter;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 申请列表
 */
public class GroupInvitedActivity extends BaseActivity {
	/**
	 * Stays null until the first successful fetch, so the back and clear-all handlers check it
	 * before reading groupaccept or messages.
	 */
	private GroupInvitedAdapter adapter = null;
	private PullToRefreshListView lv_invitedlist;
	/**
	 * Shown by the layout while the first fetch runs, and hidden in both the success and error
	 * callbacks.
	 */
	public LoadingView loadingView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinvited);
		initBar();
		findViews();
		addListeners();
		// Must run after findViews, because its callbacks use lv_invitedlist and loadingView.
		buildGroupInvitedList();

	}

	@Override
	public void onResume() {
		MyApp myApp = (MyApp) getApplication();
		super.onResume();
	}


	private void initHeader() {
		MobileHeader groupheader = (MobileHeader) findViewById(R.id.groupheader);
		groupheader.setDisplayAsUpEnabled(true);
		groupheader.setLeftButtonText(R.string.back);
		groupheader.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					// With at least one accepted entry, the caller gets result code 1 with an
					// Intent aimed at GroupActivity. Otherwise the activity finishes without
					// setting a result.
					if (adapter.groupaccept >= 1) {
						Intent intent = new Intent(GroupInvitedActivity.this,
								GroupActivity.class);
						setResult(1, intent);
						finish();
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});

		groupheader.setTitleText(R.string.apply);

		groupheader.setRightButtonText(R.string.clean_all);
		groupheader.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final GroupNet group = new GroupNet(GroupInvitedActivity.this,
						((MyApp) getApplication()).getAuthToken());

				// The server delete runs first, and the local list is cleared only on success. A
				// failed request leaves the entries visible and shows the error as a toast.
				group.deleteMessages(new RESTListener() {
					@Override
					public void onSuccess(Object data) {
						if (adapter != null) {
							adapter.messages.clear();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(Object error) {
						((MyApp) getApplication())
								.showToastMessage(error.toString());
					}
				});

			}
		});
		groupheader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);

	}

	private void initBar() {
		hideAllItem();
		actionBar.setTitle(R.string.apply);
		// The home button applies the same rule as the header's back button: result 1 when
		// groupaccept is at least 1, otherwise a plain finish.
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (adapter != null) {
					if (adapter.groupaccept >= 1) {
						Intent intent = new Intent(GroupInvitedActivity.this,
								GroupActivity.class);
						setResult(1, intent);
						finish();
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		});

		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_delete);
		// The delete icon in the action bar triggers the same server-side clear-all as the
		// header's right button.
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				final GroupNet group = new GroupNet(GroupInvitedActivity.this,
						((MyApp) getApplication()).getAuthToken());

				group.deleteMessages(new RESTListener() {
					@Override
					public void onSuccess(Object data) {
						if (adapter != null) {
							adapter.messages.clear();
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(Object error) {
						((MyApp) getApplication())
								.showToastMessage(error.toString());
					}
				});
			}
		});
	}
	private void findViews() {
		lv_invitedlist = (PullToRefreshListView) this
				.findViewById(R.id.lv_invitedlist);
		loadingView = (LoadingView) this.findViewById(R.id.inviteloading);
	}
	private void addListeners() {
		// Only pull-down from the top of the list is enabled, so no load-more happens at the
		// bottom.
		lv_invitedlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_invitedlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Puts the current date and time, abbreviated, under the refresh indicator before
				// the list is fetched again.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				buildGroupInvitedList();
			}
		});
	}


	public void buildGroupInvitedList() {
		final GroupNet group = new GroupNet(this, getAuthToken());
		group.getAllMessages(new RESTListener() {
			@Override
			public void onSuccess(Object data) {
				loadingView.setVisibility(View.GONE);
				// Unchecked cast: getAllMessages must deliver an ArrayList of GroupMessages on
				// success.
				ArrayList<GroupMessages> list = (ArrayList<GroupMessages>) data;
				if (adapter == null) {
					// Both branches build a fresh adapter from the new list and attach it, so
					// state held by the previous adapter, such as groupaccept, is no longer read.
					adapter = new GroupInvitedAdapter(GroupInvitedActivity.this, list);
					lv_invitedlist.setAdapter(adapter);
					// Ends the pull-to-refresh spinner. The call is harmless on the first load,
					// when no pull is in progress.
					lv_invitedlist.onRefreshComplete();
				} else {
					adapter = new GroupInvitedAdapter(GroupInvitedActivity.this, list);
					lv_invitedlist.setAdapter(adapter);
					lv_invitedlist.onRefreshComplete();
				}
			}


			@Override
			public void onError(Object error) {
				showToast(error.toString());
				loadingView.setVisibility(View.GONE);
				// Refresh must be completed on error as well, or the pull indicator keeps
				// spinning.
				lv_invitedlist.onRefreshComplete();
			}
		});
	}

	/**
	 * 好友申请 有重复用户返回false
	 */
	public static boolean checkDuplicate(ArrayList<GroupMessages> invites) {
		// Relies on GroupMessages' equals and hashCode. For [a, b, a], the adds return true, true,
		// then false, so the method returns false at the third item. An empty list returns true.
		HashSet<GroupMessages> set = new HashSet<GroupMessages>();

		for (int i = 0; i < invites.size(); i++) {
			boolean tf = set.add(invites.get(i));
			if (tf == false) {
				return tf;
			}
		}
		return true;
	}

}
