/*
 * Lists customers built from business cards held on a card-scanning server. findviews reads the
 * server's auth state into isInit. When that is true, onCreate opens the camera, starts MKXService
 * and fetches cards since the app's start time; otherwise it starts authentication. getCards turns
 * fetched cards into Customer objects, sorts them with CreateComparator and pushes them to
 * CustomerMkxAdapter through refreshView. Pull-to-refresh repeats the fetch, and the camera action
 * repeats the capture. The customers list is shared by the fetch callback, MkxCardAddList and the
 * adapter.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CustomerMkxAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.views.AlphabetSideBar;
import CRM.Android.KASS.views.LoadingView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.maketion.uploadSdk.MkxActivityCamera;
import cn.maketion.uploadSdk.MkxBackAuth;
import cn.maketion.uploadSdk.MkxBackCards;
import cn.maketion.uploadSdk.MkxCard;
import cn.maketion.uploadSdk.MkxServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerMkxActivity extends BaseActivity {

	private MobileHeader header;
	private ProgressDialog progress;
	private PullToRefreshListView lv_customers;
	private TextView txt_search;
	private RelativeLayout pull_card;

	private Button btn_customergroup;
	private LoadingView loadingView;

	/**
	 * Mirrors the server's isAuth. findviews and authenticateAccount update it, and while it is
	 * false getCards only shows a toast.
	 */
	private boolean isInit;
	private int uploadTimes;
	private ArrayList<String> upLoadFails;
	private long startTime;
	private CustomerMkxAdapter adapter;
	public static final int STOP_SERVICE = 0;
	private int timerCount;

	private String TAG = "CustomerMkxActivity";

	private List<Customer> customers;
	private TextView overlay;
	private AlphabetSideBar sidebar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(CustomerMkxActivity.this, "CustomerCardPage");
		setContentView(R.layout.customersmanager);
		// onDestroy sets this app-wide flag back to false.
		getMyApp().setCustomer_sea(true);

		findviews();
		initBar();
		
		addListeners();

		// isInit is only set inside findviews, so findviews must run before this check.
		if (isInit) {
			takepic();
			startService();
			getCards(startTime, new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					// The listener runs inside the getCards callback before refreshView, so on
					// first load this creates the adapter and refreshView then only updates it.
					adapter = new CustomerMkxAdapter(customers, isInit,
							CustomerMkxActivity.this);
					lv_customers.setAdapter(adapter);
					lv_customers.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onError(Object response) {
					// This is also reached when the fetch succeeds with zero cards, because
					// getCards reports an empty result through onError.
					loadingView.setVisibility(View.GONE);
				}
			});

		} else {
			((MyApp) getApplication()).showToastMessage("还未验证账户,正在尝试重新建立连接");
			// The outcome arrives later as a toast. No fetch starts here, so cards load on a later
			// pull, which checks isInit again.
			authenticateAccount(((MyApp) getApplication()).getAccount().getId());
			loadingView.setVisibility(View.GONE);
		}
	}

	private void findviews() {
		lv_customers = (PullToRefreshListView) findViewById(R.id.lv_customers);
		loadingView = (LoadingView) findViewById(R.id.orderloading);
		overlay = (TextView) findViewById(R.id.tvLetter);
		header = (MobileHeader) findViewById(R.id.groupheader);
		sidebar = (AlphabetSideBar) findViewById(R.id.myView);

		btn_customergroup = (Button) findViewById(R.id.btn_customergroup);
		txt_search = (TextView) findViewById(R.id.txt_search);
		pull_card = (RelativeLayout) findViewById(R.id.pull_card);

		// The server handle is stored on MyApp, and every later call reaches it through
		// MyApp.getServer().
		MyApp.setServer(MkxServer.getServer(getApplication()));
		isInit = MyApp.getServer().isAuth();

		upLoadFails = new ArrayList<String>();
		uploadTimes = 0;
		// Every fetch, including pull-to-refresh, asks for cards since this same start time, and
		// each result replaces the whole list.
		startTime = ((MyApp) getApplication()).getStartTime();

		txt_search.setVisibility(View.GONE);
		pull_card.setVisibility(View.GONE);
		overlay.setVisibility(View.GONE);
		sidebar.setVisibility(View.GONE);
		btn_customergroup.setVisibility(View.GONE);
	}

	private void initHeader() {
		header.setLeftButtonText(R.string.back);
		header.setTitleText(R.string.my_customer_card);
		header.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		header.setRightButtonText(R.string.camera);
		header.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takepic();
				startService();

			}
		});
		header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
		header.setDisplayAsUpEnabled(true);

	}
	
	private void initBar() {
		hideAllItem();
		
		actionBar.setTitle(R.string.my_customer_card);
		setHomeSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				finish();
			}
		});
		setMoreIcon(R.drawable.camera);
		setMoreItemVisible(true);
		setMoreSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				takepic();
				startService();
			}
		});
	}

	private void addListeners() {
		// Refresh is triggered only by pulling down from the top of the list.
		lv_customers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_customers
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// These callbacks are empty because getCards itself updates the list and
						// ends the pull animation.
						getCards(startTime, new RESTListener() {
							@Override
							public void onSuccess(Object response) {

							}

							@Override
							public void onError(Object response) {

							}
						});
					}
				});
	}

	/**
	 * This no-argument helper differs from the framework's startService(Intent), which the call
	 * inside resolves to.
	 */
	private void startService() {
		Intent intent = new Intent(this, MKXService.class);
		startService(intent);

	}

	private void takepic() {
		Intent intent = new Intent(this, MkxActivityCamera.class);
		startActivity(intent);
	}

	/**
	 * The dialog is created once and reused; later calls only show it again if it is hidden.
	 */
	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setTitle("进度");
			progress.setMessage("正在通信中....");
			progress.show();
		} else {
			if (!progress.isShowing()) {
				progress.show();
			}
		}
	}

	/**
	 * The first call creates and attaches the adapter, and later calls hand it the current list
	 * and notify it.
	 */
	public synchronized void refreshView() {
		if (adapter != null) {
			adapter.setCustomers(customers);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new CustomerMkxAdapter(customers, isInit, this);
			lv_customers.setAdapter(adapter);
		}
	}

	/**
	 * Asks for a single uuid and reports only the first card, and only when errcode is 0 and the
	 * array is non-empty. In every other case the listener is never called.
	 */
	private void getCard(String uuid, final RESTListener listener) {
		MyApp.getServer().getDataWithUUID(new String[] { uuid },
				new MkxBackCards() {
					@Override
					public void onBack(int errcode, String errinfo,
							MkxCard[] mkxcards) {
						if (errcode == 0 && mkxcards != null
								&& mkxcards.length > 0) {
							listener.onSuccess(mkxcards[0]);
						}
					}
				});
	}

	private void getCards(long time, final RESTListener listener) {
		if (isInit) {
			MyApp.getServer().getDataWithTime(time, new MkxBackCards() {

				@Override
				public void onBack(int errcode, String errinfo,
						MkxCard[] mkxcards) {
					// errcode 0 means success. The list is rebuilt and sorted before deciding
					// whether there were any cards, so zero cards leaves an empty list and calls
					// onError("SUCCESS").
					if (errcode == 0) {
						MkxCardToList(mkxcards);

						Collections.sort(customers, new CreateComparator());

						if (mkxcards.length > 0) {
							((MyApp) getApplication()).showToastMessage("获取数据成功！");
							if (listener != null) {
								listener.onSuccess("SUCCESS");
							}
						} else {
							((MyApp) getApplication()).showToastMessage("获取的数据成功，还未添加客户名片");
							if (listener != null) {
								listener.onError("SUCCESS");
							}
						}

					} else {
						((MyApp) getApplication()).showToastMessage("获取数据失败！错误信息是"
								+ errinfo);
						if (listener != null) {
							listener.onError("error");
						}
					}
					// This runs on both outcomes, so the list redraws and the pull indicator
					// stops. After an error the customers list still holds its previous contents.
					refreshView();
					lv_customers.onRefreshComplete();
				}
			});

		} else {
			((MyApp) getApplication()).showToastMessage("还未验证账户!");
		}

	}

	// 验证账号，读取账号身份
	private void authenticateAccount(String account) {
		// The current state is checked first so that an already authenticated server is not asked
		// again. Inside the callback, errcode 0 alone does not count as success: isAuth is read
		// once more.
		isInit = MyApp.getServer().isAuth();
		if (!isInit) {
			MyApp.getServer().auth(
					"YOUR_MKX_APP_ID",
					"YOUR_MKX_APP_SECRET",
					account, new MkxBackAuth() {
						@Override
						public void onBack(int errcode, String errinfo) {
							if (errcode == 0) {
								isInit = MyApp.getServer().isAuth();
								if (isInit) {
									((MyApp) getApplication())
											.showToastMessage("验证成功!");
								} else {
									((MyApp) getApplication())
											.showToastMessage("验证失败!");
								}
							} else {
								((MyApp) getApplication())
										.showToastMessage(errinfo);
							}
						}
					});
		} else {
			((MyApp) getApplication()).showToastMessage("已与云服务器建立连接!");
		}
	}

	/**
	 * Replaces the list rather than appending to it, and keeps the server's order until getCards
	 * sorts it.
	 */
	public void MkxCardToList(MkxCard[] cards) {
		customers = new ArrayList<Customer>();
		for (MkxCard mkxCard : cards) {
			Customer customer = MkxCardToCustomer(mkxCard);
			customers.add(customer);
		}
	}

	/**
	 * Merges one card by uuid. For a uuid that is already present, a card with fields other than
	 * "100" removes the existing entry, while "100" leaves it untouched. A new uuid is appended
	 * unsorted.
	 */
	public void MkxCardAddList(MkxCard mkxCard) {

		if (customers == null) {
			customers = new ArrayList<Customer>();
		}

		boolean isExist = false;
		for (Customer customer2 : customers) {
			if (mkxCard.carduuid.equals(customer2.getCarduuid())) {
				if (!"100".equals(mkxCard.fields)) {
					customers.remove(customer2);
				}
				// Returning straight after the remove keeps the for-each loop from advancing over
				// the changed list.
				return;
			}
		}

		if (!isExist) {
			Customer customer = MkxCardToCustomer(mkxCard);
			customers.add(customer);
		}
	}

	/**
	 * Each phone slot prefers the first non-empty value. For example, an empty mobile1 and a set
	 * mobile2 give mobile2, and tel1 and tel2 work the same way. All other fields are copied as
	 * they are, null or empty included.
	 */
	private Customer MkxCardToCustomer(MkxCard mkxCard) {
		Customer customer = new Customer();

		customer.setCarduuid(mkxCard.carduuid);
		customer.lastName = mkxCard.name;
		customer.career = mkxCard.duty;
		if (mkxCard.mobile1 != null && !"".equals(mkxCard.mobile1)) {
			customer.mobile = mkxCard.mobile1;
		}
		if (mkxCard.mobile2 != null && !"".equals(mkxCard.mobile2)
				&& customer.mobile == null) {
			customer.mobile = mkxCard.mobile2;
		}
		if (mkxCard.tel1 != null && !"".equals(mkxCard.tel1)) {
			customer.phone = mkxCard.tel1;
		}
		if (mkxCard.tel2 != null && !"".equals(mkxCard.tel2)
				&& customer.phone == null) {
			customer.phone = mkxCard.tel2;
		}
		customer.email = mkxCard.email;
		customer.fax = mkxCard.fax;
		customer.company = mkxCard.cname;
		customer.address = mkxCard.address;
		customer.website = mkxCard.website;

		customer.image_url = mkxCard.logo;

		customer.setCreatetime(mkxCard.createtime);
		customer.setUpdatetime(mkxCard.updatetime);
		customer.setFields(mkxCard.fields);
		customer.setAudit(mkxCard.audit);
		customer.setFlag(mkxCard.flag);
		return customer;
	}

	/**
	 * Orders on the audit and fields of both cards: audit 1 or less with fields other than "100"
	 * first, then audit 1 or less with fields "100", then audit above 1. Within a group the later
	 * createtime sorts first: createtimes 200 and 100 give Long.compare(100, 200) = -1, so 200
	 * comes first.
	 */
	public class CreateComparator implements Comparator<Customer> {

		@Override
		public int compare(Customer a, Customer b) {
			// 根据创建时间进行逆序排序
			int au = a.getAudit();
			String ad = a.getFields();
			long at = a.getCreatetime();
			long bt = b.getCreatetime();

			// For example, audit 0 with fields "100" gives group 1, audit 1 with fields "5" gives
			// group 0, and audit 3 gives group 2 whatever its fields are.
			int ra = au <= 1 ? ("100".equals(ad) ? 1 : 0) : 2;
			int rb = b.getAudit() <= 1 ? ("100".equals(b.getFields()) ? 1 : 0) : 2;
			if (ra != rb) {
				// A lower group places a before b.
				return ra < rb ? -1 : 1;
			}
			// The arguments are reversed so that the later createtime sorts first.
			return Long.compare(bt, at);
		}
	}

	@Override
	protected void onDestroy() {
		// The app-wide flag set in onCreate is cleared before the activity is torn down.
		getMyApp().setCustomer_sea(false);
		super.onDestroy();
	}

}
