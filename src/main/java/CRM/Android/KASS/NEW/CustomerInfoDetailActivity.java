/*
 * Shows one customer, passed in the launching Intent, on the add-customer layout with every text
 * field disabled. onCreate binds the views, sets up the action bar and then fills the fields, and
 * initBar and setData both read fields of customer. The action bar's more item opens
 * CustomerAddActivity with the customer and request code 1. onActivityResult then redraws the
 * screen from the edited customer that comes back.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.SwitchButtonIOS;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

public class CustomerInfoDetailActivity extends BaseActivity {

	MobileHeader header_product;
	private Customer customer;
	String fromType;

	EditText ed_name, ed_mobile, ed_phone, tv_email, ed_company, ed_career,
			ed_address, ed_website;
	TextView tv_customer_birthday_alert;
	SwitchButtonIOS notify_switch;
	/**
	 * The switch is set from this flag, and nothing in the class changes it, so the switch shows
	 * unchecked each time setData runs.
	 */
	private boolean checkState = false;

	private static final int Customer_birthday_alert_btn = 1;
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_add);

		Intent intent = getIntent();

		// The key read here is "Customer" with a capital C, while the edit screen is sent, and
		// returns, the lowercase "customer" key.
		if (intent != null && getIntent().hasExtra("Customer")) {
			customer = (Customer) getIntent().getSerializableExtra("Customer");
		}

		// The views must be bound before setData writes into them, and customer must already be
		// set because initBar and setData dereference it.
		findViews();
		initBar();

		setData();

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

	}

	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);

		// The customer's last name serves as both the back button text and the title.
		header_product.setLeftButtonText(customer.lastName);
		header_product.setRightButtonText(R.string.m_edit);
		header_product.setTitleText(customer.lastName);
		header_product.setDisplayAsUpEnabled(true);

		header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);

		header_product.setLeftButtonOnClickListener(new View.OnClickListener() {// 左上角的控件，返回
					public void onClick(View view) {
						CustomerInfoDetailActivity.this.finish();
					}
				});

		header_product
				.setRightButtonOnClickListener(new View.OnClickListener() {// 右边是编辑按钮

					public void onClick(View v) {
						Intent Int_ContactActivity = new Intent(
								CustomerInfoDetailActivity.this,
								CustomerAddActivity.class);// 启动客户编辑界面
						Int_ContactActivity.putExtra("type",
								"type_customer_home");
						Int_ContactActivity.putExtra("customer", customer);
						// The answer comes back through onActivityResult, which switches on the
						// result code, so request code 1 is not what selects the branch there.
						startActivityForResult(Int_ContactActivity, 1);
					}
				});

	}
	
	private void initBar() {
		hideAllItem();
		
		// The title comes from the customer, so the Intent must have carried a customer for this
		// call to work.
		actionBar.setTitle(customer.lastName);
		setHomeSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				finish();
			}
		});

		// The more item is the only way to edit from this screen, because setData disables every
		// field.
		setMoreItemVisible(true);
		setMoreSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				Intent Int_ContactActivity = new Intent(
						CustomerInfoDetailActivity.this,
						CustomerAddActivity.class);// 启动客户编辑界面
				Int_ContactActivity.putExtra("type",
						"type_customer_home");
				Int_ContactActivity.putExtra("customer", customer);
				startActivityForResult(Int_ContactActivity, 1);
			}
		});

	}

	/**
	 * Despite its name, this disables the field, so the screen is view-only and changes go through
	 * CustomerAddActivity.
	 */
	private void setEditTextEnabled(EditText ed) {
		ed.setEnabled(false);
	}

	private void setData() {
		ed_name.setText(customer.lastName);
		ed_mobile.setText(customer.mobile);
		ed_phone.setText(customer.phone);
		tv_email.setText(customer.email);
		ed_company.setText(customer.company);
		ed_career.setText(customer.career);
		ed_address.setText(customer.address);
		ed_website.setText(customer.website);
		// The stored birthday string is parsed and shown again as year-month-day. When parsing
		// yields null, the label keeps whatever text it already had.
		Date date = Util.StringToDateTime(customer.birthday);
		if (date != null) {
			String time = Util.DateTimeToStringYMD(date);
			tv_customer_birthday_alert.setText(time);
		}

		setEditTextEnabled(ed_name);
		setEditTextEnabled(ed_mobile);
		setEditTextEnabled(ed_phone);
		setEditTextEnabled(tv_email);
		setEditTextEnabled(ed_company);
		setEditTextEnabled(ed_career);
		setEditTextEnabled(ed_address);
		setEditTextEnabled(ed_website);

		// This runs on every redraw, so the switch is reset to the flag after each edit as well.
		notify_switch.setChecked(checkState);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode. Result 1 with non-null data redraws from the
		// edited customer that the edit screen returns.
		switch (resultCode) {
		case 1:
			if (data != null) {
				customer = (Customer) data.getSerializableExtra("customer");
				setData();
				// The bar is rebuilt so that its title picks up a last name that may have changed.
				initBar();
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 2:
			// Result 2 drops the held customer without redrawing the views or calling super.
			customer = null;
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
