/*
 * Lets the user create a customer or edit one, filling a form from a Customer passed in the intent
 * and sending it through CustomerNet. The intent's "type" extra picks the mode:
 * "type_customer_home" edits an existing customer, "type_mkx_list" prefills from a list entry
 * keyed by its uuId, and any other value starts blank. Saving validates the form, copies it into
 * customer, and geocodes a non-empty address through MKSearch (fetchMapXY, searchButtonProcess,
 * onGetAddrResult); saveHeaderRight then chooses update or insert, while a failed, timed-out or
 * skipped lookup goes through showDialog first. Avatar changes go from ShowPickDialog through
 * request code 4 or 5 to a crop with code 6, then updataAvatar uploads the image or excute encodes
 * it into content. The visible flag, mapIsBack, content and the date fields are state shared by
 * these callbacks.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.CustomerInfoOtherAdapter;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MapEntry;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlertMsgDialog;
import CRM.Android.KASS.views.LoadingDialog;
import CRM.Android.KASS.views.MenuDialog;
import CRM.Android.KASS.views.SwitchButtonIOS;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

@SuppressLint("NewApi")
public class CustomerAddActivity extends BaseActivity {

	/**
	 * Application object, set in findViews; its mBMapManager is what findMapPoint registers the
	 * search listener with.
	 */
	MyApp app;
	/**
	 * Built in findViews with the auth token; saveHeaderRight and excute's onPostExecute send
	 * update and insert calls through it.
	 */
	private CustomerNet customerNet;
	/**
	 * Request code for the reminder choice screen opened by the switch listener, and the value the
	 * reminder branch of onActivityResult compares against.
	 */
	private static final int Customer_birthday_alert_btn = 1;
	private String TAG = "CustomerAddActivity";
	MobileHeader header_product;
	/**
	 * The customer being edited, taken from the intent or freshly created; the submit handler
	 * writes the form fields into it before geocoding and saving.
	 */
	private Customer customer;
	private String customer_id;
	/**
	 * File name chosen when the camera is launched, so that request code 5 in onActivityResult can
	 * find the photo the camera wrote.
	 */
	private String imageName;
	/**
	 * Mirrors the reminder switch; saveHeaderRight sends birthday_remind only while this is true.
	 */
	private boolean checkState = false;
	/**
	 * Picked birthday parts; mMonth is zero-based as Calendar uses it, so updateDisplay adds one
	 * and saveHeaderRight passes it straight to Calendar.set.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	EditText ed_name,ed_mobile,ed_phone,tv_email,ed_company,ed_career,ed_address,ed_website;
	TextView tv_customer_birthday_alert;
	LinearLayout llt_addLayout;
	EditText tv_addothertext;
	CustomerInfoOtherAdapter adapter;
	public ListView lv_other;
	ImageView iv_customer_avatar;
	ProgressBar progressBar;
	/**
	 * The "type" extra; setData, initBar, updataAvatar, excute and saveHeaderRight all branch on
	 * it, and a null value makes the title show the new-customer text.
	 */
	String fromType;
	private String mkx_uuid;//马口信集合对应的客户UN
	/**
	 * Non-cancelable progress dialog, shown while geocoding and saving and dismissed only by code,
	 * mostly guarded by visible.
	 */
	LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViews must run first: setData and addListeners use the views, and findMapPoint calls
		// init on the mSearch object that findViews creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_add);
		Intent intent = getIntent();
		if (intent != null) {
			fromType = intent.getStringExtra("type");
			if("type_customer_home".equals(fromType)){
				customer = (Customer) intent.getSerializableExtra("customer");
				 customer_id = intent.getStringExtra("customerID");
			}else if("type_mkx_list".equals(fromType)){
				mkx_uuid = getIntent().getStringExtra("uuId");
				customer = (Customer) intent.getSerializableExtra("customer");
			}else{
				// Any other type starts from an empty Customer, so setData fills the form from its
				// unset fields and the save takes the plain insert branch.
				customer = new Customer();
			}
			
			findViews();
			initBar();
			addListeners();
			setData();
			findMapPoint();
		}
	}
	
	/**
	 * True between onResume and onStop; the network and geocode callbacks show or dismiss
	 * loadingDialog only while it is true, so a result arriving after the screen stopped leaves
	 * the dialog alone.
	 */
	private boolean visible = false;
	@Override
	protected void onResume() {
		super.onResume();
		visible = true;
		// isclick becomes true only here, after setData has run. The setChecked(true) that setData
		// makes for a stored reminder therefore does not open the reminder screen; from now on, a
		// user toggle does.
		isclick = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
	}

	/**
	 * 将服务器返回的数据填充到对应的控件里
	 */
	private void setData() {
		// Copies the customer's fields into the form. A birthday is reformatted for display, and a
		// stored reminder index turns the switch on without triggering the picker.
		ed_name.setText(customer.lastName);
		ed_mobile.setText(customer.mobile);
		ed_phone.setText(customer.phone);
		tv_email.setText(customer.email);
		ed_company.setText(customer.company);
		ed_career.setText(customer.career);
		ed_address.setText(customer.address);
		ed_website.setText(customer.website);
		if (customer.birthday != null) {
			tv_customer_birthday_alert.setText(StringtimetoStingtime(customer.birthday));
		}
		if (customer.birthday_remind != null) {
			// Clearing isclick before setChecked stops the switch listener from launching the
			// reminder screen for this programmatic change; Integer.parseInt throws if
			// birthday_remind is not numeric.
			isclick =false;
			birthday_alert_schedule = Integer.parseInt(customer.birthday_remind);
			notify_switch.setChecked(true);
		} else {
			notify_switch.setChecked(false);
		}
		// For an existing customer, each entry of the other map becomes its own single-entry row,
		// so the adapter shows one key and value per row; isadd and saveHeaderRight read back the
		// first entry of each row.
		if("type_customer_home".equals(fromType)){
			if (customer.other != null) {
				ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
				Iterator<Map.Entry<String, String>> iter = customer.other.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
					String key = entry.getKey();
					String val = entry.getValue();
					LinkedHashMap<String, String> other = new LinkedHashMap<String, String>();
					other.put(key, val);
					list.add(other);
				}
				adapter = new CustomerInfoOtherAdapter(this, list);
				lv_other.setAdapter(adapter);
			}else{
				ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
				adapter = new CustomerInfoOtherAdapter(this, list);
				lv_other.setAdapter(adapter);
			}
			if(customer.image_url!=null){
				// Downloads the existing avatar and shows it on success; a failure leaves the
				// default image.
				new UserInfoNet(this,((MyApp)getApplication()).getAuthToken()).getAvatar(null,customer.image_url,new RESTListener() {
					@Override
					public void onSuccess(Object response) {
						Bitmap bitmap = (Bitmap) response;
						iv_customer_avatar.setImageBitmap(bitmap);
					}
					@Override
					public void onError(Object response) {

					}
				});
			}
		}else{
			if("type_mkx_list".equals(fromType)){
				// A list entry's image is loaded into the avatar view through ImageSaveMethod with
				// its local avatar folder; both callbacks are empty.
				new ImageSaveMethod(Configuration.LOCAL_CUSTOMER_AVATAR_URL,"",this).fetchImage(iv_customer_avatar, customer.image_url, new RESTListener() {
					@Override
					public void onSuccess(Object response) {}
					@Override
					public void onError(Object response) {}
				});
			}
			// An empty list still gets an adapter, so isadd, the add-row handler and
			// saveHeaderRight always find adapter set.
			ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String, String>>();
			adapter = new CustomerInfoOtherAdapter(this, list);
			lv_other.setAdapter(adapter);
		}
		// Called after the adapter is set here and again each time a row is added.
		Util.SolveListViewAndScrollView(lv_other);
	}
	
	/**
	 * Turns a value of the form "A" + "T" + "B" + "+" + "C" into "A B", dropping the "T" and the
	 * part from the first "+" on. A value without "T" is returned unchanged, and a time with no
	 * "+" keeps everything after the "T".
	 */
	public  String StringtimetoStingtime(String Stringdate)
	{
		String expiry_date = Stringdate;
		if (expiry_date.contains("T")) {
			String newexpiry_date = expiry_date.split("T")[0];
			String newexpiry_time = expiry_date.split("T")[1].split("[+]")[0];
			expiry_date = newexpiry_date + " "+ newexpiry_time;
		}
		return expiry_date;
	}
	
	/**
	 * Sets up the action bar: the home item closes the screen, and the extra item, shown with an
	 * OK icon, is the submit action.
	 */
	private void initBar() {
		hideAllItem();
		setMoreItemVisible(true);
		actionBar.setTitle(fromType != null ? customer.lastName : getResources().getString(R.string.new_customer));
		this.setHomeSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				finish();
			}
		});
		setMoreIcon(R.drawable.action_ok);
		// 标题栏的提交事件
		setMoreSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				// Checks run in this order: name, image still uploading (progress bar pressed),
				// mobile, email; getEditString trims, so whitespace-only input counts as empty,
				// and an empty email passes because isEmail accepts "".
				if ("".equals(getEditString(ed_name))) {
					showToast(getString(R.string.dialog_empty_name));
				}else if (progressBar.isPressed()) {
					showToast(getString(R.string.dialog_image_upload));
				}else if(getEditString(ed_mobile).trim().equals("")){
					showToast(getString(R.string.phone_null));
				}else if(!isEmail(getEditString(tv_email))){
					showToast(getString(R.string.email_input_error));
				}else{
					// firstName is cleared, so the whole name entered travels in lastName;
					// last_send is stamped with the current time on every submit.
					customer.firstName = "";
					customer.lastName = getEditString(ed_name);
					customer.mobile = getEditString(ed_mobile);
					customer.phone = getEditString(ed_phone);
					customer.email = getEditString(tv_email);
					customer.company = getEditString(ed_company);
					customer.career = getEditString(ed_career);
					customer.address = getEditString(ed_address);
					customer.website = getEditString(ed_website);
					customer.last_send = Util.DateTimeToString(Util.getSystemDateTime());
					// A non-empty address goes to geocoding, and the save happens from
					// onGetAddrResult; without an address, showDialog asks whether to save without
					// coordinates.
					if(customer.address != null && !"".equals(customer.address)){
						fetchMapXY(customer.address);
					}else{
						showDialog();
					}
				}
			}
		});
		// Rebuilds the options menu so the item visibility and icon changes above take effect.
		invalidateOptionsMenu();
	}

	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);
		header_product.setLeftButtonText(R.string.m_cancel);
		header_product.setRightButtonText(R.string.m_save);
		if("type_customer_home".equals(fromType)){
			header_product.setTitleText(customer.lastName);
		}else{
			header_product.setTitleText(R.string.new_customer);
		}
		header_product.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		header_product.setRightButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if ("".equals(getEditString(ed_name))) {
					showToast(getString(R.string.dialog_empty_name));
				}else if (progressBar.isPressed()) {
					showToast(getString(R.string.dialog_image_upload));
				}else if(getEditString(ed_mobile).trim().equals("")){
					showToast(getString(R.string.phone_null));
				}else if(!isEmail(getEditString(tv_email))){
					showToast(getString(R.string.email_input_error));
				}else{
					customer.firstName = "";
					customer.lastName = getEditString(ed_name);
					customer.mobile = getEditString(ed_mobile);
					customer.phone = getEditString(ed_phone);
					customer.email = getEditString(tv_email);
					customer.company = getEditString(ed_company);
					customer.career = getEditString(ed_career);
					customer.address = getEditString(ed_address);
					customer.website = getEditString(ed_website);
					customer.last_send = Util.DateTimeToString(Util.getSystemDateTime());
					if(customer.address != null && !"".equals(customer.address)){
						fetchMapXY(customer.address);
					}else{
						showDialog();
					}
				}
			}
		});
		header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
		if("type_mkx_list".equals(fromType) && customer.image_url!=null && !"".equals(customer.image_url)){
			Log.i("CustomerAddActivity", "customer.image_url : " + customer.image_url);
			new ImageSaveMethod(Configuration.LOCAL_CUSTOMER_AVATAR_URL,"",this).fetchImage(iv_customer_avatar, customer.image_url, new RESTListener() {
				@Override
				public void onSuccess(Object response) {}
				@Override
				public void onError(Object response) {}
			});
		}else{
			new ImageSaveMethod(Configuration.LOCAL_CUSTOMER_AVATAR_URL).fetchImage(iv_customer_avatar, customer.image_url, new RESTListener() {
				@Override
				public void onSuccess(Object response) {}
				@Override
				public void onError(Object response) {}
			});
		}
	}

	/**
	 * Returns the trimmed text, so every field saved and every emptiness check ignores leading and
	 * trailing spaces.
	 */
	private String getEditString(EditText ed) {
		return ed.getText().toString().trim();
	}

	private void findViews() {
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_mobile = (EditText) findViewById(R.id.ed_mobile);
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		tv_email = (EditText) findViewById(R.id.ed_email);
		ed_company = (EditText) findViewById(R.id.ed_company);
		ed_career = (EditText) findViewById(R.id.ed_career);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_website = (EditText) findViewById(R.id.ed_website);
		notify_switch = (SwitchButtonIOS) findViewById(R.id.notify_switch);
		tv_customer_birthday_alert = (TextView) findViewById(R.id.tv_customer_birthday_alert);
		llt_addLayout = (LinearLayout) findViewById(R.id.addother);
		lv_other = (ListView) findViewById(R.id.other);
		tv_addothertext = (EditText) findViewById(R.id.addothertext);
		iv_customer_avatar = (ImageView) findViewById(R.id.iv_customer_avatar);
		progressBar = (ProgressBar) findViewById(R.id.customer_progressBar);
		// The loading dialog cannot be dismissed by touch or back, so only the save, geocode and
		// timeout code paths close it.
		loadingDialog = new LoadingDialog(this, R.style.dialog_window2, 0);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
		
		// CustomerNet and MKSearch are created here, so this method must run before findMapPoint
		// or any save.
		customerNet = new CustomerNet(this, getAuthToken());
		app = (MyApp) getApplication();
		mSearch = new MKSearch();
	}

	SwitchButtonIOS notify_switch;
	/**
	 * Index into CommonValue.ALERT_Birtherday for the chosen reminder; saveHeaderRight stores it
	 * as a string in birthday_remind.
	 */
	int birthday_alert_schedule;
	Date birthday_alert_time;

	/**
	 * Gate for the switch listener, false until onResume; see onResume and setData.
	 */
	boolean isclick = false;

	@SuppressWarnings("deprecation")
	private void addListeners() {
		tv_customer_birthday_alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker always opens on today's date, not on the loaded birthday; a confirmed
				// choice replaces the fields and the label.
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(CustomerAddActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateDisplay();
					}
				}, mYear, mMonth, mDay);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", dialog);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", dialog);
				dialog.show();
			}
		});
		notify_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean state) {
				// Turning the switch off only records the state. Turning it on by the user first
				// fills in today's date if the label still shows the placeholder, so a reminder
				// always has a birthday to attach to, then opens the choice screen.
				checkState = state;
				if (checkState&&isclick) {
					if (tv_customer_birthday_alert.getText().toString().equals(getString(R.string.customer_birthday_input))) {
						Calendar cal = Calendar.getInstance();
						mYear = cal.get(Calendar.YEAR);
						mMonth = cal.get(Calendar.MONTH);
						mDay = cal.get(Calendar.DATE);
						updateDisplay();
					}

					Intent intent = new Intent();
					intent.setClass(CustomerAddActivity.this,
							LayoutForSelectedActivity.class);
					intent.putExtra("title", getResources()
							.getString(R.string.customer_birthday).split("：")[0]);
					if (customer.birthday_remind != null) {
						// The current choice is preselected from the stored reminder index, or the
						// first option when none is stored.
						intent.putExtra("useredit",
								CommonValue.ALERT_Birtherday[Integer
										.parseInt(customer.birthday_remind)]);
					} else {
						intent.putExtra("useredit",
								CommonValue.ALERT_Birtherday[0]);
					}
					intent.putExtra("usertradearray",
							CommonValue.ALERT_Birtherday);
					startActivityForResult(intent, Customer_birthday_alert_btn);
				}
			}
		});
		llt_addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed text becomes a new row key with an empty value; empty text and a key
				// already in the list are rejected with a message, and the input is cleared only
				// on success.
				if (!"".equals(tv_addothertext.getText().toString().trim())) {
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put(tv_addothertext.getText().toString().trim(), "");
					if (isadd(tv_addothertext.getText().toString().trim())) {
						tv_addothertext.setText("");
						adapter.list.add(map);
						adapter.notifyDataSetChanged();
						Util.SolveListViewAndScrollView(lv_other);
					} else {
						showToast(getString(R.string.otherdouble));
					}
				} else {
					((MyApp) getApplication()).showToastMessage(getString(R.string.content_cannot_benull));
				}
			}
		});

		iv_customer_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerAddActivity.this.ShowPickDialog();
			}
		});
	}

	/**
	 * Scans the rows and compares s with the first key of each row, exactly and case-sensitively.
	 * With rows "QQ" and "Fax", isadd("QQ") is false and isadd("qq") is true; an empty list gives
	 * true.
	 */
	public boolean isadd(String s) {
		boolean b = true;
		for (int i = 0; i < adapter.list.size(); i++) {
			Iterator<Map.Entry<String, String>> iter = adapter.getItem(i)
					.entrySet().iterator();
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
					.next();
			String key = entry.getKey();
			if (s.equals(key)) {
				b = false;
				break;
			}
		}
		return b;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 0 (the framework's cancel result) drops the callback entirely, so
		// cancelling the gallery, camera or crop leaves the avatar unchanged.
		if (resultCode == 0)
			return;
		// The reminder branch is picked by resultCode equal to 1. The returned text is mapped back
		// to an option index with isHave; without it, the switch is turned off.
		switch (resultCode) {
		case Customer_birthday_alert_btn:
			if (data.hasExtra("useredit")) {
				String s = data.getStringExtra("useredit");
				birthday_alert_schedule = isHave(
						CommonValue.ALERT_Birtherday, s);
			} else {
				notify_switch.setChecked(false);
			}
			break;
		}
		// Avatar chain: 4 is the gallery pick and crops the chosen URI, 5 is the camera and crops
		// the file written under imageName, and 6 is the crop result handed to updataAvatar.
		switch (requestCode) {
		case 4:
			if (data.getData() != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 5:
			File temp = new File(Util.getStorageDirectory() + "/" + imageName);
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 6:
			if (data != null) {
				updataAvatar(data);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the date unpadded as year-month-day, adding one to the zero-based month; mMonth 0 and
	 * mDay 7 end the label in "-1-7".
	 */
	private void updateDisplay() {
		tv_customer_birthday_alert.setText(new StringBuilder().append(mYear)
				.append("-").append(mMonth + 1).append("-").append(mDay));
	}

	// 返回弹出框的选项的i值
	public static int isHave(String[] strs, String s) {
		// Picks the first element that contains s anywhere, not only an exact match; with
		// {"A","AB"} and s "B" it returns 1. When nothing matches, it returns 0, so an unknown
		// value falls back to the first option.
		int i = 0;
		for (int j = 0; j < strs.length; j++) {
			if (strs[j].indexOf(s) != -1) {
				i = j;
				break;
			}
		}
		return i;
	}

	/**
	 * An empty string counts as valid; otherwise the whole string must be exactly 11 digits
	 * beginning with 1, so "1" followed by ten digits passes and a 10-digit string fails.
	 */
	public static boolean isCellphone(String str) {
		boolean b = true;
		if ("".equals(str)) {
		} else {
			Pattern p1 = Pattern.compile("1[0-9]{10}"); // 验证手机号
			Matcher m = p1.matcher(str);
			b = m.matches();
		}
		return b;
	}

	/**
	 * 
	 * @param strEmail
	 * @see 验证邮箱
	 * @return
	 */
	public static boolean isEmail(String strEmail) {
		boolean b = true;
		if ("".equals(strEmail)) {
		} else {
			String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
			Pattern p = Pattern.compile(strPattern);
			Matcher m = p.matcher(strEmail);
			b = m.matches();
		}
		return b;
	}

	private void ShowPickDialog() {
		final MenuDialog alertMsgDialog = new MenuDialog(this,
				R.style.dialog_window);
		alertMsgDialog.show();
		// The window is adjusted after show(), pinned to the bottom and stretched to the full
		// display width.
		Window dialogWindow = alertMsgDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		lp.width = (int) d.getWidth();
		dialogWindow.setAttributes(lp);

		alertMsgDialog.setmenu1text("相册");
		alertMsgDialog.setmenu1onclick(new View.OnClickListener() {
			public void onClick(View v) {
				// Gallery choice: picks any image from external media and comes back with request
				// code 4.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 4);
				alertMsgDialog.dismiss();
			}
		});
		alertMsgDialog.setmenu2text("拍照");
		alertMsgDialog.setmenu2onclick(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Camera choice: the photo is written to the storage directory under a name made
				// from the current milliseconds, which request code 5 reads back from imageName.
				imageName = System.currentTimeMillis() + "" + ".jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						Util.getStorageDirectory(), imageName)));
				startActivityForResult(intent, 5);
				alertMsgDialog.dismiss();
			}
		});
		// The third menu entry is hidden; the fourth only closes the menu.
		alertMsgDialog.setmenu3Visibility_GONE();
		alertMsgDialog.setmenu4text(getString(R.string.m_cancel));
		alertMsgDialog.setmenu4onclick(new View.OnClickListener() {
			public void onClick(View v) {
				alertMsgDialog.dismiss();
			}
		});
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 170 by 170 pixels,
		// returned inline as the "data" extra because of return-data; the result comes back with
		// request code 6.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 170);
		intent.putExtra("outputY", 170);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 6);
	}

	private void updataAvatar(Intent picdata) {
		// The locally cached file of the previous image is deleted before the new image is
		// handled.
		if(customer.image_url!=null){
			File file = new File(Configuration.LOCAL_CUSTOMER_AVATAR_URL+customer.image_url);
			file.delete();
		}
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap image = (Bitmap) extras.getParcelable("data");
			// An existing customer's avatar is uploaded at once, with the progress bar showing
			// progress. Otherwise, image_url is cleared and excute encodes the image into content
			// for the later insert; clearing it also makes excute's onPostExecute display the
			// image rather than insert.
			if("type_customer_home".equals(fromType)){
				CustomerNet customerNet = new CustomerNet(this, ((MyApp) getApplication()).getAuthToken());
				customerNet.updateAvatar(progressBar, customer.id,image, iv_customer_avatar, this);
			}else{
				customer.image_url = null;
				excute(image);
			}
		}
	}
	
	/**
	 * Encoded avatar written by excute and sent with insert; it stays null when no image was
	 * processed.
	 */
	private String content;
	
	/**
	 * Scales the image to 170 pixels, saves it as a PNG named by the current milliseconds, and
	 * encodes that file into content while bitmapToString reports progress to the progress bar. It
	 * then reloads the file, rounds it and deletes it; the progress bar is visible for the whole
	 * run.
	 */
	private void excute(final Bitmap image){
		AsyncTask<Bitmap, Integer, Bitmap> at = new AsyncTask<Bitmap, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				params[0] = BitmapManager.zoomBitmap(params[0], 170, 170);
				String olderImageName = System.currentTimeMillis()+".png";
				boolean b = BitmapManager.savePNG_After(params[0],Configuration.LOCAL_CUSTOMER_AVATAR_URL+olderImageName);
				// A failed write cancels the task, so no content is produced for this image.
				if(!b){
					cancel(false);
					return null;
				}
				Bitmap bitmap = null;
				try {
					String stream = BitmapManager.bitmapToString(
								Configuration.LOCAL_CUSTOMER_AVATAR_URL+olderImageName,
								new RESTListener() {
									@Override
									public void onSuccess(Object response) {
										int i = (Integer) response;
										Integer[] integers = new Integer[] { i };
										// Each progress value is forwarded through publishProgress
										// to onProgressUpdate, which sets the progress bar.
										publishProgress(integers);
									}
									@Override
									public void onError(Object response) {}
								});
					content = stream;
					bitmap = BitmapManager.getLocalBitmap(Configuration.LOCAL_CUSTOMER_AVATAR_URL+olderImageName);
					bitmap = BitmapManager.getRoundBitmap(bitmap);
					File file = new File(Configuration.LOCAL_CUSTOMER_AVATAR_URL+olderImageName);
					// The PNG is only a temporary step for encoding and reloading, so it is
					// removed once both are done.
					file.delete();
				} catch (IOException e) {
					// On an IOException, the result is whatever bitmap was reached, possibly null,
					// and content keeps its earlier value if encoding did not finish.
					e.printStackTrace();
				}
				return bitmap;
			}
			
			@Override
			protected void onProgressUpdate(Integer... values) {
				progressBar.setProgress(values[0]);
			}

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// For a list entry saved with its card image, the insert waits until that image has
				// been encoded. A picked avatar (image_url cleared) only gets the rounded image shown.
				if("type_mkx_list".equals(fromType) && customer.image_url != null){
					customerNet.insert(customer, content,new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							Set<Map.Entry<String, String>> mkxToSQLCustomers;
							if(((MyApp)getApplication()).getMkxToSQLCustomers()==null){
								mkxToSQLCustomers = new HashSet<Map.Entry<String,String>>(); 
							}else{
								mkxToSQLCustomers = ((MyApp)getApplication()).getMkxToSQLCustomers();
							}
							// Records the pair (list uuId, new server id) in the app-wide set, so
							// a later save of the same entry is found by saveHeaderRight and sent
							// as an update instead of a second insert.
							Map.Entry<String,String> entry = new MapEntry<String, String>(mkx_uuid,((Customer) response).getId());
							mkxToSQLCustomers.add(entry);
							((MyApp)getApplication()).setMkxToSQLCustomers(mkxToSQLCustomers);
							if(visible)
								loadingDialog.dismiss();
							((MyApp)getApplication()).setDataChange(true);
							finish();
						}
						@Override
						public void onError(Object response) {
							if(visible)
								loadingDialog.dismiss();
						}
					});
				}else{
					iv_customer_avatar.setImageBitmap(result);
				}
				progressBar.setVisibility(View.GONE);
			}
			@Override
			protected void onCancelled() {
				progressBar.setVisibility(View.GONE);
				if(visible)
					loadingDialog.dismiss();
			}
		};
		at.execute(image);
	}

	public void saveHeaderRight() {
		// mYear stays 0 until the date picker or the reminder switch sets a date. Until then the
		// loaded birthday is sent unchanged; the reminder always follows the switch.
		if (mYear != 0) {
			Calendar c = Calendar.getInstance();
			c.set(mYear, mMonth, mDay);
			customer.birthday = Util.DateTimeToString(c.getTime());
		}
		if (checkState) {
			customer.birthday_remind = birthday_alert_schedule + "";
		} else {
			customer.birthday_remind = null;
		}
		// Rebuilds the other map from each row's first entry in row order; isadd keeps keys
		// unique, so no row overwrites another.
		LinkedHashMap<String, String> other = new LinkedHashMap<String, String>();
		for (int i = 0; i < adapter.list.size(); i++) {
			Iterator<Map.Entry<String, String>> iter = adapter.getItem(i).entrySet().iterator();
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			other.put(key, val);
		}
		customer.other = other;

		String customerId = null;
		// Looks up the server id stored for this list entry's uuId; if several pairs share the
		// key, the last one iterated wins.
		if(((MyApp)getApplication()).getMkxToSQLCustomers()!=null && mkx_uuid != null){
			Set<Map.Entry<String, String>> entrySet = ((MyApp)getApplication()).getMkxToSQLCustomers();
			for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				if(mkx_uuid.equals(entry.getKey())){
					customerId = entry.getValue();
				}
			}
		}
		
		// Existing customers, and list entries already inserted once, are updated; the response
		// customer is returned to the caller with result code 1.
		if ("type_customer_home".equals(fromType) || customerId != null) {
			if(customerId != null){
				customer.id = customerId;
			}
			customerNet.update(customer.id, customer,new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							if(visible)
								loadingDialog.dismiss();
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("customer", (Customer) response);
							intent.putExtras(bundle);
							setResult(1, intent);
							finish();
						}
						@Override
						public void onError(Object response) {
							if(visible)
								loadingDialog.dismiss();
						}
					});
		} else {
			// A list entry with an image URL downloads the image first; excute then encodes it and
			// does the insert in onPostExecute; a failed download saves the entry without it.
			// Without an image, insert runs at once with whatever content already holds.
			if("type_mkx_list".equals(fromType)){
				if(customer.image_url!=null && !"".equals(customer.image_url)){
					BitmapManager manager = new BitmapManager();
					manager.getHttpBitmap(customer.image_url, new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							Bitmap image = (Bitmap) response;
							excute(image);
						}
						@Override
						public void onError(Object response) {
							// With image_url cleared, the retry takes the no-image insert branch,
							// so it recurses only once.
							customer.image_url = null;
							saveHeaderRight();
						}
					});
				}else{
					customerNet.insert(customer, content,new RESTListener() {
								@Override
								public void onSuccess(Object response) {
									Set<Map.Entry<String, String>> mkxToSQLCustomers;
									if (((MyApp) getApplication()).getMkxToSQLCustomers() == null) {
										mkxToSQLCustomers = new HashSet<Map.Entry<String, String>>();
									} else {
										mkxToSQLCustomers = ((MyApp) getApplication()).getMkxToSQLCustomers();
									}
									Map.Entry<String, String> entry = new MapEntry<String, String>(
											mkx_uuid, ((Customer) response).getId());
									mkxToSQLCustomers.add(entry);
									((MyApp) getApplication()).setMkxToSQLCustomers(mkxToSQLCustomers);
									if(visible)
										loadingDialog.dismiss();
									((MyApp) getApplication())
											.setDataChange(true);
									finish();
								}

								@Override
								public void onError(Object response) {
									if(visible)
										loadingDialog.dismiss();
								}
							});
				}
			}else{
				// A plain new customer is inserted and the local customer object, not the
				// response, is returned with result code 1.
				customerNet.insert(customer, content,new RESTListener() {
							@Override
							public void onSuccess(Object response) {
								if(visible)
									loadingDialog.dismiss();
								((MyApp) getApplication()).setDataChange(true);
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("customer", customer);
								intent.putExtras(bundle);
								setResult(1, intent);
								finish();
							}
							@Override
							public void onError(Object response) {
								if(visible)
									loadingDialog.dismiss();
							}
						});
			}
		}
	}
	
	/*****************************************************************************地址转换坐标用***************************************************************************/
	/***************************************************************************/
	private MKSearch mSearch = null;	// 搜索模块

	private ArrayAdapter<String> sugAdapter = null;
	
	/**
	 * Cleared by searchButtonProcess when a geocode starts and set by onGetAddrResult; the 5 s
	 * timer checks it.
	 */
	private boolean mapIsBack = false;
	/**
	 * Registers one listener for all map search results. Only onGetAddrResult belongs to the save
	 * flow; the other callbacks show messages or do nothing.
	 */
	public void findMapPoint(){
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
				if (iError != 0) {
					Toast.makeText(CustomerAddActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(CustomerAddActivity.this, "成功，查看详情页面", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// 错误号可参考MKEvent中的定义
				if (error != 0 || res == null) {
					Toast.makeText(CustomerAddActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
					return;
				}
				if (res.getCurrentNumPois() > 0){
					for(MKPoiInfo info : res.getAllPoi() ) {
						if(info.pt!=null){
							Toast.makeText(CustomerAddActivity.this, "地址 : "+info.pt.toString()+",该地址非有效坐标,请重新确认", 1500);
							break;
						}
					}
				} else if (res.getCityListNum() > 0) {
					String strInfo = "在";
					for (int i = 0; i < res.getCityListNum(); i++) {
						strInfo += res.getCityListInfo(i).city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					Toast.makeText(CustomerAddActivity.this, strInfo, Toast.LENGTH_LONG).show();
				}
				Toast.makeText(CustomerAddActivity.this, "成功返回", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {}
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {}
			
			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Any address result, success or error, stops the timeout in searchButtonProcess
				// from prompting.
				mapIsBack = true;
				// A geocode error shows the loading dialog and the save-without-coordinates
				// prompt; the prompt's cancel button closes the loading dialog again.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					if(visible){
						loadingDialog.show();
						showDialog();
					}
					return;
				}
				// 0：地理编码结果
				if (res.type == 0) {
					String strInfo = String.format("纬度：%f 经度：%f",
							res.geoPt.getLatitudeE6() / 1e6,
							res.geoPt.getLongitudeE6() / 1e6);
					customer.coordinate_x = Double.toString(res.geoPt
							.getLatitudeE6() / 1E6);
					customer.coordinate_y = Double.toString(res.geoPt
							.getLongitudeE6() / 1E6);
					
					if(visible)
						loadingDialog.show();
					saveHeaderRight();
				}else{
					if(visible)
						showDialog();
				}
				if (res.type == 1) {
					// 反地理编码：通过坐标点检索详细地址及周边poi
					String strInfo = res.strAddr;
					Toast.makeText(CustomerAddActivity.this, strInfo, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				sugAdapter.clear();
				for (MKSuggestionInfo info : res.getAllSuggestions()) {
					if (info.key != null){
						sugAdapter.add(info.key);
					}
				}
				sugAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {}
		});


	}
	// 拆分出城市后按地址检索坐标
	public void fetchMapXY(String address) {
		// Splits at the first "市": "X市Y" searches "Y" in city "X". With nothing after it, the full
		// address is still searched with city "X"; without "市", the city is empty and the full
		// address is searched.
		String city = "";
		if(address.contains("市")){
			String[] s = address.split("市", 2);
			city=s[0];
			if(s.length>1 && s[1].length()>0){
				address=s[1];
			}
		}
		
		searchButtonProcess(city,address);
		
	}

	// 根据地址检索坐标点
	public void searchButtonProcess(String city,String search) {
		Log.i(TAG, "mSearch.geocode - city : "+city+",search : "+search);
		mapIsBack = false;
		// The geocode runs asynchronously, and its result arrives in onGetAddrResult registered by
		// findMapPoint.
		mSearch.geocode(search, city);
		if(visible)
			loadingDialog.show();
		// The handler is created on the calling UI thread, so the timeout check also runs there.
		Handler handler = new Handler();
		// mapIsBack is cleared here and set by onGetAddrResult. If it is still false after 5000 ms,
		// the loading dialog is closed and the user is offered to save without coordinates.
		handler.postDelayed(new Runnable() {//5s内未返回结果则弹出提示
			@Override
			public void run() {
				if(!mapIsBack){
					if(visible)
						loadingDialog.dismiss();
					showDialog();
				}
			}
		}, 5000);
	}
	
	/**
	 * Called on submit without an address, on a geocode error, on a non-geocode result and on
	 * timeout. Confirming shows the loading dialog and saves with the coordinate fields left as
	 * they are; cancelling closes both dialogs and keeps the form open so the address can be
	 * edited.
	 */
	public void showDialog(){
		final AlertMsgDialog alertdialog = new AlertMsgDialog(this, R.style.dialog_window);
		alertdialog.show();
		alertdialog.setTitle(getString(R.string.notice));
		alertdialog.setMessage(getString(R.string.add_address_problems));
		alertdialog.setleftbuttontext(getString(R.string.m_sure));
		alertdialog.setleftbuttonlistener(new View.OnClickListener() {
			public void onClick(View v) {
				loadingDialog.show();
				saveHeaderRight();
				alertdialog.dismiss();
			}
		});
		alertdialog.setrightbuttontext(getString(R.string.m_cancel));
		alertdialog.setRightbuttonlistener(new View.OnClickListener() {
			public void onClick(View v) {
				loadingDialog.dismiss();
				alertdialog.dismiss();
			}
		});
		
	}
}
