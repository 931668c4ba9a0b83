/*
 * Builds the sliding side menu from a preference resource and turns item clicks into content-page
 * changes. Each click records the tab name in the activity's mCurrentTab, highlights the item,
 * toggles the menu closed, and registers a close callback. That callback swaps R.id.content_frame
 * to the matching fragment, so the page change is deferred until the menu has closed. The
 * highlighted item is kept in the preference field and restored on every resume. The manager
 * category is removed unless the account's position is "1". A gear image on the personal-page row
 * opens settings after a short rotation.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.views.PreferenceFragment;
import CRM.Android.KASS.views.PreferenceItem;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.umeng.analytics.MobclickAgent;

/**
 * Registered as the click listener of every menu item, so all navigation passes through
 * onPreferenceClick.
 */
public class MenuFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	private PreferenceItem rbtn_personalpage;
	private PreferenceItem rbtn_newspage;
	private PreferenceItem rbtn_customer;
	private PreferenceItem rbtn_order;
	private PreferenceItem rbtn_report;
	private PreferenceItem rbtn_task;
	private PreferenceItem rbtn_team;

	private PreferenceItem rbtn_product;
	private PreferenceItem rbtn_product_report;
	private PreferenceItem rbtn_order_report;
	private PreferenceItem rbtn_task_report;
	/**
	 * Category holding the manager report items; fillViews removes it for non-manager accounts.
	 */
	private PreferenceCategory rbtn_boss;

	/**
	 * Currently highlighted item, written only through setchangeseleted; it defaults to the
	 * customer item.
	 */
	private Preference preference;

	/**
	 * Host activity, cast from getActivity() in onCreate; the fragment assumes it is always hosted
	 * by SlidingMenuActivity.
	 */
	private SlidingMenuActivity mActivity;

	public MenuFragment() {
		super();
		// Retaining the instance keeps the fields, including the highlighted item, across activity
		// re-creation.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The string keys below must match the keys in slidingmenupreferences; each result is cast
		// to PreferenceItem, except the boss key, which is cast to a category.
		addPreferencesFromResource(R.layout.slidingmenupreferences);
		mActivity = (SlidingMenuActivity) getActivity();
		rbtn_personalpage = (PreferenceItem) findPreference("rbtn_personalpage");
		rbtn_newspage = (PreferenceItem) findPreference("rbtn_newspage");
		rbtn_customer = (PreferenceItem) findPreference("rbtn_customer");
		rbtn_order = (PreferenceItem) findPreference("rbtn_order");
		rbtn_report = (PreferenceItem) findPreference("rbtn_report");
		rbtn_task = (PreferenceItem) findPreference("rbtn_task");
		setRbtn_team((PreferenceItem) findPreference("rbtn_team"));
		rbtn_product = (PreferenceItem) findPreference("rbtn_product");
		rbtn_product_report = (PreferenceItem) findPreference("rbtn_product_report");
		rbtn_order_report = (PreferenceItem) findPreference("rbtn_order_report");
		rbtn_task_report = (PreferenceItem) findPreference("rbtn_task_report");
		rbtn_boss = (PreferenceCategory) findPreference("rbtn_boss");
		rbtn_personalpage.setIcondrawable(getResources().getDrawable(R.drawable.image_display_default_small));
		rbtn_newspage.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_menu_newspage));
		rbtn_customer.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_menu_customer));
		rbtn_order.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_menu_order));
		rbtn_report.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_menu_report));
		rbtn_task.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_menu_task));
		getRbtn_team().setIcondrawable(getResources().getDrawable(R.drawable.rbtn_menu_team));
		rbtn_product.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_product));
		rbtn_product_report.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_product_report));
		rbtn_order_report.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_order_product));
		rbtn_task_report.setIcondrawable(getResources().getDrawable(R.drawable.rbtn_menu_task_report));
		// The customer page is the default highlight until the user picks another item.
		preference = rbtn_customer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		fillViews();
		initListener();
		// Runs fillViews before initListener, after onCreate has looked up every item that both of
		// them use.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both branches end by re-applying the highlight; the null branch first falls back to the
		// customer item.
		if (preference == null) {
			preference = rbtn_customer;
			setchangeseleted(preference);
		} else {
			setchangeseleted(preference);
		}
	}

	private void fillViews() {
		// The personal-page row shows the account's user name, plus the organization name as
		// summary only when that name is non-null.
		if (((MyApp) getActivity().getApplication()).getAccount() != null) {
			rbtn_personalpage.setTitle(((MyApp) getActivity().getApplication()).getAccount().user.name);
			if (((MyApp) getActivity().getApplication()).getAccount().getOrganizationInfo_name() != null) {
				rbtn_personalpage.setSummary(((MyApp) getActivity().getApplication()).getAccount()
						.getOrganizationInfo_name());
			}
		}

		String position = ((MyApp) ((SlidingMenuActivity) getActivity()).getApplication()).getAccount().user
				.getPosition();
		// Only the position value "1" keeps the manager category on screen; any other value,
		// including null, removes it.
		if(!"1".equals(position)){
			getPreferenceScreen().removePreference(rbtn_boss);
		}
	}

	private void initListener() {
		rbtn_personalpage.setOnPreferenceClickListener(this);
		rbtn_newspage.setOnPreferenceClickListener(this);
		rbtn_customer.setOnPreferenceClickListener(this);
		rbtn_order.setOnPreferenceClickListener(this);
		rbtn_report.setOnPreferenceClickListener(this);
		rbtn_task.setOnPreferenceClickListener(this);
		getRbtn_team().setOnPreferenceClickListener(this);
		rbtn_product.setOnPreferenceClickListener(this);
		rbtn_product_report.setOnPreferenceClickListener(this);
		rbtn_order_report.setOnPreferenceClickListener(this);
		rbtn_task_report.setOnPreferenceClickListener(this);
		// Gives the personal-page row a settings image with its own click handler, separate from
		// the row's preference click.
		rbtn_personalpage.setprefernceitemimg(R.drawable.btn_setting);
		rbtn_personalpage.setprefernceitemimgonclick(new View.OnClickListener() {
			public void onClick(View view) {
				// The tab is recorded as "setting" at once, but the highlighted menu item is left
				// unchanged.
				mActivity.mCurrentTab = "setting";
				// Rotates the image 45 degrees counter-clockwise around its centre over 300 ms;
				// fillAfter leaves it in the rotated position.
				Animation animation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(300);
				animation.setFillAfter(true);
				Animation.AnimationListener animListener = new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					// The menu is closed only when the animation ends, and SettingsFragment is
					// shown in the close callback registered there.
					public void onAnimationEnd(Animation animation) {
						((SlidingMenuActivity) getActivity()).getSlidingMenu().invalidate();
						((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
						mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {

							@Override
							public void onClose() {
								mActivity.showFragment(R.id.content_frame, new SettingsFragment(), "setting", mActivity.getLastPushed(), false);
							}
						});
					}
				};
				animation.setAnimationListener(animListener);
				rbtn_personalpage.setprefernceitemimgAnimation(animation);
				
				MobclickAgent.onEvent(mActivity, "SettingClick");
			}
		});
	}

	/**
	 * Clears the highlight on all eleven items, stores the given item, then highlights it; the
	 * argument must be one of these PreferenceItem objects, since it is cast.
	 */
	public void setchangeseleted(Preference preferenceItem) {
		rbtn_personalpage.setIsselected(false);
		rbtn_newspage.setIsselected(false);
		rbtn_customer.setIsselected(false);
		rbtn_order.setIsselected(false);
		rbtn_report.setIsselected(false);
		rbtn_task.setIsselected(false);
		getRbtn_team().setIsselected(false);
		rbtn_product.setIsselected(false);
		rbtn_product_report.setIsselected(false);
		rbtn_order_report.setIsselected(false);
		rbtn_task_report.setIsselected(false);
		preference = preferenceItem;
		((PreferenceItem) preferenceItem).setIsselected(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == rbtn_personalpage) {
			mActivity.mCurrentTab = "personalpage";
			// Every branch follows the same pattern: set the tab name, update the highlight,
			// toggle the menu, then register the callback that shows a new fragment with that tab
			// name as its tag.
			setchangeseleted(preference);
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new UserInfoFragement(), "personalpage", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_newspage) {
			mActivity.mCurrentTab = "newspage";
			setchangeseleted(preference);
			MobclickAgent.onEvent(mActivity, "StatusPageClick");
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new NewPageFragment(), "newspage", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_customer) {
			mActivity.mCurrentTab = "customer";
			MobclickAgent.onEvent(mActivity, "CustomerPageClick");
			setchangeseleted(preference);
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new CustomersManagerFragmentNEW(), "customer", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_order) {
			mActivity.mCurrentTab = "order";
			MobclickAgent.onEvent(mActivity, "SalesPageClick");
			setchangeseleted(preference);
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new OrdersManagerFragment(), "order", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_report) {
			mActivity.mCurrentTab = "report";
			MobclickAgent.onEvent(mActivity, "AnalysticClick");
			setchangeseleted(preference);
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new ReportFragment(), "report", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_task) {
			mActivity.mCurrentTab = "task";
			MobclickAgent.onEvent(mActivity, "TaskPageClick");
			setchangeseleted(preference);
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new TasksManagerFragment(), "task", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == getRbtn_team()) {
			mActivity.mCurrentTab = "team";
			MobclickAgent.onEvent(mActivity, "TeamPageClick");
			setchangeseleted(preference);
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			// When the app's team_alter value is 2 or more it is reset to 1 here; the product,
			// product-report and order-report branches apply the same reset.
			if (((MyApp) mActivity.getApplication()).getteam_alter() >= 2) {
				((MyApp) mActivity.getApplication()).setteam_alter(1);
			}
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new GroupFragment(), "team", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_product) {
			// In this branch and the next two, the menu is toggled before the highlight changes;
			// the fragment swap still waits for the close callback.
			mActivity.mCurrentTab = "product";
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			setchangeseleted(preference);
			if (((MyApp) mActivity.getApplication()).getteam_alter() >= 2) {
				((MyApp) mActivity.getApplication()).setteam_alter(1);
			}
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new ProductManagerFragment(), "product", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_product_report) {
			mActivity.mCurrentTab = "productReport";
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			setchangeseleted(preference);
			if (((MyApp) mActivity.getApplication()).getteam_alter() >= 2) {
				((MyApp) mActivity.getApplication()).setteam_alter(1);
			}
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new ReportProductFragment(), "productReport", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_order_report) {
			mActivity.mCurrentTab = "orderReport";
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			setchangeseleted(preference);
			if (((MyApp) mActivity.getApplication()).getteam_alter() >= 2) {
				((MyApp) mActivity.getApplication()).setteam_alter(1);
			}
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new ReportOrderFragment(), "orderReport", mActivity.getLastPushed(), false);
				}
			});
		} else if (preference == rbtn_task_report) {
			// The task-report item uses the tab name "timesSquareReport" and opens
			// CalendarFragment.
			mActivity.mCurrentTab = "timesSquareReport";

			setchangeseleted(preference);
			((SlidingMenuActivity) getActivity()).getSlidingMenu().toggle();
			mActivity.setOnClosedListener(new SlidingMenuActivity.OnClosedCallListener() {
				
				@Override
				public void onClose() {
					mActivity.showFragment(R.id.content_frame, new CalendarFragment(), "timesSquareReport", mActivity.getLastPushed(), false);
				}
			});
		}
		// Always reports the click as handled, including clicks on items that match no branch.
		return true;
	}

	public PreferenceItem getRbtn_personalpage() {
		return rbtn_personalpage;
	}

	public void setRbtn_personalpage(PreferenceItem rbtn_personalpage) {
		this.rbtn_personalpage = rbtn_personalpage;
	}

	/**
	 * The team item is read and written through this getter and setter, even inside this class, so
	 * changing them affects every place that handles the team item.
	 */
	public PreferenceItem getRbtn_team() {
		return rbtn_team;
	}

	public void setRbtn_team(PreferenceItem rbtn_team) {
		this.rbtn_team = rbtn_team;
	}

}
