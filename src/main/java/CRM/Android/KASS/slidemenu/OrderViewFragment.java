/*
 * Shows one order and lets the user edit it. When the activity is created, two independent
 * requests start: query_V4 loads the order and fills the views, and queryOrderCustomProducts loads
 * its product lines into the list. Edits come back through onActivityResult and are written
 * straight into the shared order object. An MD5 of the order's JSON, taken when it first loads, is
 * compared after each result to decide whether anything changed. Saving sends the order update,
 * then inserts, updates and deletes product lines according to each line's state code.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.CustomerBrowseActivity;
import CRM.Android.KASS.NEW.DateTimePickerVpiDialog;
import CRM.Android.KASS.NEW.LayoutForInputActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.NoteManagerActivity;
import CRM.Android.KASS.NEW.OrderAddProductActivity;
import CRM.Android.KASS.NEW.TaskLayoutActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.OrderProductListAddAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.OrderNet;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

// 业务清单
public class OrderViewFragment extends BaseFragment {
	private static final String Activity_TAG = "OrderViewActivity";
	private TextView txv_createdtime;// 创建日期
	private TextView txv_name;// 业务名称
	private TextView txv_customer;// 顾客
	private TextView txv_time; // 顾客要求的业务时间
	private TextView txv_total;
	private TextView txv_status;
	private TextView txv_addproduct;
	/**
	 * Set in two ways: onActivityResult recomputes it by comparing hashes, and onBackPressed
	 * forces it true when product lines are pending.
	 */
	protected boolean ischange = false;// 是否编辑过

	/**
	 * A field named String obscures the type String wherever the name could mean a variable, so
	 * calls below are written as java.lang.String.valueOf rather than String.valueOf.
	 */
	protected static final int String = 0;
	protected static final int ArrayList = 0;
	protected static final int HashMap = 0;
	private TextView txv_up;
	private TextView txv_down;

	private Order order; // 主业务
	public ListView orderproductListView;// 业务记录列表
	private OrderProductListAddAdapter adapter;// 业务记录适配器
	/**
	 * Replaced wholesale by the server response, then appended to when products are picked; loaded
	 * lines carry state 1 and picked ones state 2.
	 */
	private ArrayList<OrderProduct> OrderProductInfoList = new ArrayList<OrderProduct>();

	private TextView txv_customer_task_num;// 与顾客相关的任务数
	private TextView txv_customer_note_num;// 与顾客相关的笔记数
	/**
	 * Ids sent to deleteOrderCustomProducts on save; this class only reads it, and it is filled
	 * through getDelList/setDelList.
	 */
	private ArrayList<String> delList = new ArrayList<String>(); // 记录需要删除的列表
	private LinearLayout llt_customer_task;// 任务专区
	private LinearLayout llt_customer_note;// 笔记专区

	private TableRow tab_customer_name;// 顾客姓名一行
	private TableRow tab_order_name;// 业务名称一行
	private TableRow tab_order_total;// 业务总价一行
	private TableRow tab_order_status;// 业务状态一行
	private TextView txv_allow_group;// 允许范围
	private LinearLayout allowLayout;
	private LinearLayout commentlayout;
	private LinearLayout llt_taskAndNote;
	private TableRow txv_time1;// 业务时间
	/**
	 * Baseline MD5 of the order JSON, taken once when the order loads; stays null until then,
	 * which skips change detection.
	 */
	private String ordermd5;
	/**
	 * Static handle returned by getInstansce; set in onActivityCreated and cleared in onDestroy
	 * only if it still points here.
	 */
	public static OrderViewFragment fragment;
	/**
	 * True when the logged-in user has no organization id.
	 */
	private boolean isperson;// 判断是否为个人版

	/**
	 * When true, the customer row gets no click listener, so the customer cannot be changed from
	 * here.
	 */
	public boolean fromCustomer = false;

	String orderID;// 订单id
	String taskcount, notecount;
	private int orderstaus = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_view, container, false);
		return view;
	}

	/**
	 * Returns the instance that most recently ran onActivityCreated while it lives (null once that
	 * one is destroyed), not necessarily the one on screen.
	 */
	public static OrderViewFragment getInstansce() {
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView must already be non-null here, because findViews and initHeader look views up
		// through it; this holds since onCreateView runs first.
		setIsperson(((MyApp) ((SlidingMenuActivity) getActivity())
				.getApplication()).getAccount().user.getOrganization_id() == null);
		fragment = this;
		MobclickAgent.onEvent(mActivity, "SalesPage");
		// getArguments() must be non-null; a missing "fromCustomer" leaves the default false.
		if (getArguments().getSerializable("fromCustomer") != null) {
			fromCustomer = (Boolean) getArguments().getSerializable(
					"fromCustomer");
		}
		initHeader();
		findViews();
		addListeners();
		orderID = (String) getArguments().getSerializable("orderID");
		OrderNet orderNet = new OrderNet(mActivity,
				((MyApp) mActivity.getApplication()).getAuthToken());
		// The two requests run independently and their callbacks may arrive in either order; both
		// write the total view, so whichever finishes last decides what is shown.
		orderNet.query_V4(orderID, new RESTListener() {

			@Override
			public void onSuccess(Object response) {
				order = (Order) response;
				try {
					// The customer names are copied onto the order so fillViews can show them.
					// index starts from is_share here, but fillViews may overwrite it from the
					// status.
					customer = order.getCustomerModel();
					order.setFirstname(customer.firstName);
					order.setLastname(customer.lastName);
					index = Integer.parseInt(order.is_share);
					mActionBar
							.setTitle(order.order_title != null ? order.order_title
									: "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// The baseline hash is taken after the names are copied, so later comparisons
					// start from the order as displayed.
					ordermd5 = strToMD5(order.toJSON().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fillViews();

			}

			@Override
			public void onError(Object response) {
				((MyApp) mActivity.getApplication())
						.showToastMessage(response.toString());

			}
		});
		orderNet.queryOrderCustomProducts(orderID, new RESTListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response) {
				// Every loaded line is marked state 1, so saveOrder, which only sends states 2 and
				// 3, does not resend it.
				OrderProductInfoList = (ArrayList<OrderProduct>) response;
				for (OrderProduct product : OrderProductInfoList) {
					product.setState(1);
				}
				if (OrderProductInfoList.size() > 0) {
					getTxv_total().setText(
							java.lang.String.valueOf(Count(OrderProductInfoList)));
					// Replaces the editing listener set in addListeners with a no-op, so once
					// product lines exist the total can no longer be typed in by hand.
					tab_order_total.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						
						}
					});
				}
				adapter = new OrderProductListAddAdapter(mActivity,
						OrderProductInfoList, false);
				if (OrderProductInfoList != null
						&& OrderProductInfoList.size() > 0) {
					orderproductListView.setVisibility(View.VISIBLE);
				}
				orderproductListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Util.SolveListViewAndScrollView(orderproductListView);

			}

			@Override
			public void onError(Object response) {

			}
		});
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns null if the digest cannot be created or computed; the exception is only printed.
	 */
	public static String bytesToMD5(byte[] input) {
		String md5str = null;
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 计算后获得字节数组
			byte[] buff = md.digest(input); // 把数组每一字节换成16进制连成md5字符串
			md5str = bytesToHex(buff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str;
	}

	/**
	 * Each byte becomes exactly two uppercase hex digits. For example, byte -1 becomes 255, then
	 * "ff", then "FF"; byte 10 becomes "a", padded to "0a", then "0A". A 16-byte MD5 therefore
	 * gives 32 characters.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		// 把数组每一字节换成16进制连成md5字符串
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = bytes[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toUpperCase();
	}

	public static String strToMD5(String str) {
		// getBytes() uses the platform default charset, so the hash of the same text depends on
		// that charset.
		byte[] input = str.getBytes();
		return bytesToMD5(input);
	}

	private Customer customer;

	private void setIsperson(boolean b) {
		this.isperson = b;
	}

	// 计算总价
	public double Count(ArrayList<OrderProduct> list) {
		// Sums quantity times price over the list, giving 0.0 for an empty list. Price counts as 0
		// when custom_product or price is null. For example, quantity "3" and price "2.5" add 7.5.
		// Quantity must parse as an int or a NumberFormatException escapes.
		double t = 0;
		for (OrderProduct orderProduct : list) {
			t = t
					+ (Integer.parseInt(orderProduct.quantity) * Double
							.parseDouble((orderProduct.custom_product == null || orderProduct.price == null) ? "0"
									: orderProduct.price));
		}
		return t;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {

		super.onResume();
		initBar();
		// The app-wide bundle carries task and note counts from another screen; it is nulled after
		// reading so each count is applied only once.
		if (((MyApp) getActivity().getApplication()).bundle != null) {
			taskcount = ((MyApp) getActivity().getApplication()).bundle
					.getString("taskcount");
			notecount = ((MyApp) getActivity().getApplication()).bundle
					.getString("notecount");
			MyApp.getInstance().bundle = null;
		}
		if (taskcount != null) {
			txv_customer_task_num.setText(taskcount);
		}
		if (notecount != null) {
			txv_customer_note_num.setText(notecount);
		}

	}

	/**
	 * Either 0 or 1; it selects the matching entries of images and allow_group and is also written
	 * to order.is_share.
	 */
	private int index = 1;

	private void initHeader() {
		MobileHeader header = (MobileHeader) getView().findViewById(
				R.id.groupheader);
		header.setTitleText(R.string.ordermessage);
		header.setLeftButtonText(R.string.m_back);
		header.setDisplayAsUpEnabled(true);

		header.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);

	}

	@SuppressLint("NewApi")
	private void initBar() {
		// The action bar is only reconfigured when this screen is the last one pushed. Home then
		// behaves like back, and the extra item saves.
		if ((mActivity.getLastPushed().equals("orderView"))) {
			mActivity.hideAllItem();

			mActivity.setHomeSelected(new MethodBuilder() {
				@Override
				public void startMethod() {
					onBackPressed();
				}
			});
			mActivity.setMoreItemVisible(true);
			mActivity.setMoreItemDrawable(R.drawable.action_ok);
			mActivity.setMoreSelected(new MethodBuilder() {
				@Override
				public void startMethod() {
					saveOrder();
				}
			});
			if (order != null) {
				mActionBar.setTitle(order.order_title);
			} else {
				mActionBar.setTitle("");
			}
			mActivity.invalidateOptionsMenu();
		}

	}

	// 保存订单
	protected void saveOrder() {
		if (order != null) {
			final OrderNet orderNet = new OrderNet(mActivity,
					((MyApp) mActivity.getApplication()).getAuthToken());
			// The price is recomputed from the adapter's lines when there are any; otherwise the
			// text currently in the total view is sent as is.
			if (adapter != null && adapter.getAllProducts().size() > 0) {
				order.price = new StringBuilder().append(
						Count(adapter.getAllProducts())).toString();
			} else {
				order.price = txv_total.getText().toString();
			}
			// The screen is popped only when the order update succeeds, passing the order and the
			// caller's "order_id" argument back. The product requests below are fired without
			// waiting, and their failures only show a toast.
			orderNet.update(orderID, order, new RESTListener() {

				@Override
				public void onSuccess(Object response) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					bundle.putSerializable("order_id", getArguments()
							.getSerializable("order_id"));

					mActivity.popFragments(bundle);

				}

				@Override
				public void onError(Object response) {
					((MyApp) mActivity.getApplication())
							.showToastMessage("数据添加失败，请重试。");

				}
			});
			// With no adapter, the products response never arrived, so no product requests are
			// sent.
			if (adapter == null || adapter.getAllProducts() == null) {

			} else {
				ArrayList<OrderProduct> updateList = new ArrayList<OrderProduct>();
				ArrayList<OrderProduct> addList = new ArrayList<OrderProduct>();
				for (OrderProduct oProduct : adapter.getAllProducts()) {
					// State 3 means an edited existing line and state 2 a newly picked one; state
					// 1 lines are left alone.
					if (oProduct.getState() == 3) {
						updateList.add(oProduct);
					} else if (oProduct.getState() == 2) {
						addList.add(oProduct);
					}
				}
				if (updateList.size() > 0) {
					orderNet.updateOrderCustomProducts(orderID, updateList,
							new RESTListener() {

								@Override
								public void onSuccess(Object response) {

								}

								@Override
								public void onError(Object response) {
									((MyApp) mActivity.getApplication())
											.showToastMessage("数据添加失败，请重试。");
								}
							});

				}
				if (addList.size() > 0) {
					orderNet.insertOrderCustomProducts(orderID, addList,
							new RESTListener() {

								@Override
								public void onSuccess(Object response) {

								}

								@Override
								public void onError(Object response) {
									((MyApp) mActivity.getApplication())
											.showToastMessage("数据添加失败，请重试。");
								}
							});
				}
				if (delList.size() > 0) {
					orderNet.deleteOrderCustomProducts(orderID, delList,
							new RESTListener() {

								@Override
								public void onSuccess(Object response) {

								}

								@Override
								public void onError(Object response) {
									((MyApp) mActivity.getApplication())
											.showToastMessage("数据添加失败，请重试。");
								}
							});
				}

			}
		} else {

			// No order has loaded, so there is nothing to save and the screen simply closes.
			Bundle bundle = new Bundle();
			mActivity.popFragments(bundle);
		}

	}

	@Override
	public boolean onBackPressed() {
		// Product changes are not part of the order JSON hash, so pending lines are checked
		// separately here to mark the order as changed.
		ArrayList<OrderProduct> updateList = new ArrayList<OrderProduct>();
		ArrayList<OrderProduct> addList = new ArrayList<OrderProduct>();
		if (adapter == null || adapter.getAllProducts() == null) {

		} else {
			for (OrderProduct oProduct : adapter.getAllProducts()) {
				if (oProduct.getState() == 3) {
					updateList.add(oProduct);
				} else if (oProduct.getState() == 2) {
					addList.add(oProduct);
				}
			}

		}
		if (updateList.size() >= 1 || addList.size() >= 1 || delList.size() >= 1) {
			ischange = true;
		}

		// Confirming saves, and the screen closes only if the save succeeds; cancelling discards
		// edits and closes. Returns true in every case, so the back press is always consumed.
		if (ischange) {
			final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(
					mActivity, R.style.dialog_window);
			alertMsgDialog.show();
			alertMsgDialog.setTitle(mActivity.getString(R.string.notice));
			alertMsgDialog.setMessage(mActivity
					.getString(R.string.save_order));
			alertMsgDialog.setleftbuttontext(mActivity
					.getString(R.string.m_sure));
			alertMsgDialog.setleftbuttonlistener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveOrder();
					alertMsgDialog.dismiss();

				}
			});
			alertMsgDialog.setrightbuttontext(mActivity
					.getString(R.string.m_cancel));
			alertMsgDialog.setRightbuttonlistener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					mActivity.popFragments(bundle);

					alertMsgDialog.dismiss();
				}
			});
		} else {
			Bundle bundle = new Bundle();
			mActivity.popFragments(bundle);
		}
		return true;
	}

	/**
	 * Must run after onCreateView, since every lookup goes through getView(); the add-product link
	 * is forced visible.
	 */
	private void findViews() {
		txv_customer = (TextView) getView().findViewById(R.id.txv_customer);
		txv_name = (TextView) getView().findViewById(R.id.txv_name);
		txv_createdtime = (TextView) getView()
				.findViewById(R.id.txv_createdtime);
		txv_time = (TextView) getView().findViewById(R.id.time1);
		txv_time1 = (TableRow) getView().findViewById(R.id.time);

		setTxv_total((TextView) getView().findViewById(R.id.txv_total));
		txv_status = (TextView) getView().findViewById(R.id.txv_status);
		txv_up = (TextView) getView().findViewById(R.id.order_good_customer);
		txv_down = (TextView) getView().findViewById(R.id.order_bad_customer);
		txv_customer_task_num = (TextView) getView().findViewById(
				R.id.customer_task_num);
		txv_customer_note_num = (TextView) getView().findViewById(
				R.id.customer_note_num);
		llt_customer_task = (LinearLayout) getView().findViewById(
				R.id.customer_task);
		llt_customer_note = (LinearLayout) getView().findViewById(
				R.id.customer_note);
		tab_customer_name = (TableRow) getView().findViewById(
				R.id.tab_customer_name);
		tab_order_name = (TableRow) getView().findViewById(R.id.tab_order_name);
		tab_order_total = (TableRow) getView()
				.findViewById(R.id.tab_order_total);
		tab_order_status = (TableRow) getView().findViewById(
				R.id.tab_order_status);
		txv_allow_group = (TextView) getView().findViewById(
				R.id.txv_alllow_group);
		allowLayout = (LinearLayout) getView().findViewById(R.id.allow_group);
		commentlayout = (LinearLayout) getView().findViewById(R.id.comment);
		llt_taskAndNote = (LinearLayout) getView().findViewById(
				R.id.task_and_note);

		orderproductListView = (ListView) getView().findViewById(
				R.id.productlist);
		txv_addproduct = (TextView) getView().findViewById(R.id.addproduct);
		txv_addproduct.setVisibility(View.VISIBLE);

	}

	private void fillViews() {
		String total = order.price;// 总价

		// valueOf turns a null first name into "null". The two names are joined with no space,
		// unlike the customer picker result, which inserts one.
		String name = java.lang.String.valueOf(order.getFirstname())
				+ order.getLastname();// 名字
		txv_name.setText(order.order_title);// 业务名称
		getTxv_total().setText(total);// 总价
		txv_customer.setText(name);// 顾客名 姓 + 名
		txv_createdtime.setText(StringtimetoStingtime(order.order_created));
		if (order.getRemind() != null && !"".equals(order.getRemind())) {
			txv_time.setText(StringtimetoStingtime(order.getRemind()));
		}
		txv_customer_task_num.setText(order.getTasks_count());
		txv_customer_note_num.setText(order.getNotes_count());
		List<Config> configs = ((MyApp) mActivity.getApplication())
				.getCategoryConfig("order");
		if (configs != null
				&& ((MyApp) mActivity.getApplication())
						.getCategoryConfig("order").size() != 0) {
			// order.status is used as a position in the "order" config list. Status 4 selects
			// index 0 and any other status index 1, overriding the is_share value. When the config
			// list is null or empty, index keeps its earlier value.
			txv_status.setText(configs.get(Integer.parseInt(order.status)).config_value);
			if (Integer.parseInt(order.status) == 4) {
				index = 0;

			} else {
				index = 1;
			}

		}

		((ImageSwitcher) allowLayout.findViewById(R.id.ImageSwitcher)).setImageResource(images[index]);
		txv_allow_group.setText(allow_group[index]);
		// Comments are shown only for status 4, the same status that sets index 0 above.
		if (Integer.parseInt(order.status) == 4) {
			commentlayout.setVisibility(View.VISIBLE);
		} else {
			commentlayout.setVisibility(View.GONE);
		}

		List<UserInfo> list = order.getUp();
		List<UserInfo> list1 = order.getDown();
		String uplist = "";
		String downlist = "";
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				// Each name is prefixed with a space, so names A and B give " A B".
				uplist = uplist + " " + list.get(i).name;
			}
			txv_up.setText(uplist);
		} else {
			txv_up.setText(R.string.order_no_oneup);

		}
		if (list1 != null && list1.size() != 0) {
			for (int i = 0; i < list1.size(); i++) {
				downlist = downlist + " " + list1.get(i).name;
			}
			txv_down.setText(downlist);
		} else {
			txv_down.setText(R.string.order_no_onedown);
		}
	}

	private Product genproduct(String productno) {
		Product product = new Product();
		product.category_id = productno;
		product.category_name = "鼠标" + productno;
		product.name = productno;
		product.price = productno;
		product.part_number = productno;

		return product;

	}

	/**
	 * Expects text shaped like dateTtime+offset and returns "date time", dropping the offset.
	 * Input without a "T" throws ArrayIndexOutOfBoundsException. An offset written with "-"
	 * instead of "+" is kept in the result.
	 */
	public String StringtimetoStingtime(String order_created) {
		String[] time = order_created.split("T");
		String date = time[0];
		String timezone = time[1];
		String[] time1 = timezone.split("[+]");
		String time2 = time1[0];

		String createdtime = date + " " + time2;
		return createdtime;
	}

	// 设置点击事件
	private void addListeners() {
		txv_addproduct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity,
						OrderAddProductActivity.class);
				// Request code 2 is the branch in onActivityResult that appends the picked
				// products.
				mActivity.startActivityForResult(intent, 2);

			}
		});
		final ImageSwitcher is = (ImageSwitcher) getView().findViewById(
				R.id.ImageSwitcher);

		// The factory must be set before the first setImageResource call, because the switcher
		// builds its ImageViews through it.
		is.setFactory(new ViewFactory() {
			@Override
			public View makeView() {
				ImageView i = new ImageView(mActivity);
				i.setBackgroundColor(0x00000000);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				i.setLayoutParams(new ImageSwitcher.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				return i;
			}

		});

		is.setImageResource(images[index]);
		txv_allow_group.setText(allow_group[index]);

		is.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With two images, a click toggles 0 to 1 and 1 to 0. The new value goes into
				// is_share, which changes the order's JSON hash.
				index++;
				if (index >= images.length) {
					index = 0;
				}
				order.is_share = new StringBuilder().append(index).toString();
				is.setImageResource(images[index]);
				txv_allow_group.setText(allow_group[index]);

			}
		});

		if (!fromCustomer) {
			tab_customer_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent _intent = new Intent(mActivity,
							CustomerBrowseActivity.class);
					// Started through the fragment with request code 1; the picker's result code 1
					// writes the chosen customer and its id into the order.
					startActivityForResult(_intent, 1);
				}
			});

		}
		txv_time1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, DateTimePickerVpiDialog.class);
				i.putExtra("title", "业务时间");
				// The date picker's result arrives with result code 4, and request code 15 is what
				// separates it from the name editor, which also answers with 4.
				mActivity.startActivityForResult(i, 15);

			}
		});
		llt_customer_task.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderId", order.getId());
				bundle.putSerializable("customerId", order.customer_id);
				// Tasks open as a fragment in the same content frame, keyed to this order and its
				// customer.
				mActivity.showFragment(R.id.content_frame,
						new TasksManagerFragment(), "customertask",
						mActivity.getLastPushed(), true, bundle);

			}
		});

		llt_customer_note.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, NoteManagerActivity.class);
				// If the order has not loaded yet, order is null; the NullPointerException is
				// swallowed and the note screen opens without these extras.
				try {
					intent.putExtra("orderId", order.getId());
					intent.putExtra("customerId", order.customer_id);
					intent.putExtra("order", order);
				} catch (NullPointerException localNullPointerException) {
				}

				mActivity.startActivityForResult(intent, 1);

			}
		});

		tab_order_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, LayoutForInputActivity.class);
				// The dialog title is the resource text before the full-width colon "：".
				intent.putExtra(
						"title",
						getResources().getString(R.string.order_view_tab2)
								.split("：")[0]);
				intent.putExtra("useredit", txv_name.getText().toString());
				mActivity.startActivityForResult(intent, 4);
			}
		});
		// Request code 5 returns the typed total; loading product lines replaces this listener
		// with a no-op.
		tab_order_total.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, LayoutForInputActivity.class);
				intent.putExtra("title",
						getResources().getString(R.string.order_view_tab5)
								.split("：")[0]);
				intent.putExtra("useredit", getTxv_total().getText().toString());
				mActivity.startActivityForResult(intent, 5);
			}
		});
		tab_order_status.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "SalesStatusClick");
				Intent _intent = new Intent(mActivity, TaskLayoutActivity.class);
				List<Config> configs = ((MyApp) mActivity.getApplication())
						.getCategoryConfig("order");
				// The status picker receives config values in list order. The position it returns
				// becomes order.status, so positions and statuses must share that order.
				if (configs != null) {
					String[] orderStrings = new String[configs.size()];
					for (int i = 0; i < configs.size(); i++) {
						orderStrings[i] = configs.get(i).config_value;
					}
					_intent.putExtra("TaskArray", orderStrings);

					startActivityForResult(_intent, 3);
				}

			}

		});
	}

	/**
	 * Parallel to allow_group: the same index picks both the image and the label.
	 */
	private int[] images = { R.drawable.allow_group, R.drawable.allow_group_not };

	private int[] allow_group = { R.string.order_allow_group,
			R.string.order_allow_group_not };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is matched by request code. Every other result is dispatched by
		// resultCode, and data must be non-null to reach the switch.
		if (requestCode == 2) {
			if (data != null) {
				ArrayList<OrderProduct> productlist = (ArrayList<OrderProduct>) data
						.getSerializableExtra("productList");
				if (productlist != null) {
					for (OrderProduct product : productlist) {
						// Picked lines take this order's id and the custom product's price, and
						// are marked state 2 so saveOrder inserts them.
						product.order_id = orderID;
						product.price = product.custom_product.price;
						product.setState(2);
						OrderProductInfoList.add(product);
					}
					adapter = new OrderProductListAddAdapter(mActivity,
							OrderProductInfoList, false);
					if (OrderProductInfoList != null
							&& OrderProductInfoList.size() > 0) {
						orderproductListView.setVisibility(View.VISIBLE);
					}
					orderproductListView.setAdapter(adapter);
					getTxv_total().setText(
							new StringBuilder().append(
									Count(OrderProductInfoList)).toString());
					adapter.notifyDataSetChanged();
					Util.SolveListViewAndScrollView(orderproductListView);

				}
			}
		} else if (data != null) {
			Bundle bundle = data.getExtras();
			switch (resultCode) {
			case 1:
				String firstname = bundle.getString("firstname");
				String lastname = bundle.getString("lastname");
				order.setFirstname(firstname);
				order.setLastname(lastname);
				order.customer_id = bundle.getString("customerID");// 选择顾客后更新order里的customer_id

				txv_customer.setText(firstname + " " + lastname);
				break;
			case 3:
				// The picker's position becomes the status. Position 4 also sets index 0 and
				// writes it to is_share, and any other position sets index 1.
				order.status = new StringBuilder().append(
						bundle.getInt("position")).toString();
				txv_status.setText(bundle.getString("value"));

				if ("4".equals(order.status)) {
					commentlayout.setVisibility(View.VISIBLE);
					index = 0;
					order.is_share = new StringBuilder().append(index)
							.toString();
					txv_allow_group.setText(allow_group[index]);
					commentlayout.setVisibility(View.VISIBLE);
				} else {
					commentlayout.setVisibility(View.GONE);
					index = 1;
					order.is_share = new StringBuilder().append(index)
							.toString();
					txv_allow_group.setText(allow_group[index]);
				}
				((ImageSwitcher) allowLayout.findViewById(R.id.ImageSwitcher)).setImageResource(images[index]);
				break;

			case 4:
				if (requestCode == 15) {// 业务时间

					Date task_starttime = Util.StringToDateTimeWithZone(data
							.getStringExtra("DateTime"));
					txv_time.setText(Util
							.DateTimeToStringWithoutSecond(task_starttime));
					order.setRemind(Util
							.DateTimeToStringWithoutSecond(task_starttime));
				} else {
					order.order_title = data.getStringExtra("useredit");
					txv_name.setText(data.getStringExtra("useredit"));
				}
				break;
			case 5:
				// The typed text is stored unparsed as the order price.
				order.price = data.getStringExtra("useredit");
				getTxv_total().setText(data.getStringExtra("useredit"));
				break;
			case 6:
				notecount = data.getStringExtra("notecount");
				txv_customer_note_num.setText(notecount);
				break;
			}

		}

		// Reached after every result, including product picks. An edit that restores the original
		// values hashes equal to the baseline and clears ischange.
		if (order == null || ordermd5 == null) {
			return;
		}
		try {
			String md5 = strToMD5(order.toJSON().toString());
			if (ordermd5.equals(md5)) {
				ischange = false;
			} else {
				ischange = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (fragment == this) fragment = null;
	}

	public TextView getTxv_total() {
		return txv_total;
	}

	public void setTxv_total(TextView txv_total) {
		this.txv_total = txv_total;
	}

	/**
	 * Returns the live list, so callers add ids to it in place; saveOrder sends whatever it holds.
	 */
	public ArrayList<String> getDelList() {
		return delList;
	}

	public void setDelList(ArrayList<String> delList) {
		this.delList = delList;
	}
}
