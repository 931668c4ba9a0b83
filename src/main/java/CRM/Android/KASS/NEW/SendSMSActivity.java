/*
 * Composes a text message to one customer and sends it through the phone's SMS service. onCreate
 * takes the Customer and optional preset content from the launch intent, then sets up the action
 * bar, the views, the send handler and the prefilled text, in that order. With preset content,
 * send first invites the customer through the group service and then sends without checking the
 * number. Without preset content, the number is checked with isCellphone for each part, and a
 * successful send is logged to the server through add2CustomerSMS. Once a send has been attempted,
 * the activity finishes whatever the outcome.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.models.NEW.Friend;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerSMSNet;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendSMSActivity extends BaseActivity {
	MobileHeader header_product;
	private TextView txv_name;
	private TextView txv_phone;
	private EditText et_content;
	private Customer customer;
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendsms);
		Intent intent = getIntent();
		if (intent != null) {
			// The extra holds a whole Customer object, and setDate dereferences it, so every
			// launch must supply one.
			customer = (Customer) intent.getSerializableExtra("EX_CUSTOMER_ID");
			content = intent.getStringExtra("content");
		}
		initBar();
		// findView must run before addListener, which attaches a watcher to et_content.
		findView();
		// addListener registers its send handler after initBar has registered one, so its handler
		// is the one set last.
		addListener();
		setDate();
	}

	private void addListener() {
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Preset content selects the invite-then-send path. Without it, the checked path that also
		// logs the message is used.
		if (content != null) {
			setMoreSelected(new MethodBuilder() {
	
				@Override
				public void startMethod() {
					if (customer != null && customer.mobile != null) {
						GroupNet groupNet = new GroupNet(SendSMSActivity.this,
								getAuthToken());
						final List<Friend> friends = new ArrayList<Friend>();
						Friend friend = new Friend();
						friend.name = customer.lastName;
						friend.phone = customer.mobile;
						friends.add(friend);
						// The invite's outcome is only shown as a toast and does not gate the SMS
						// sent below.
						groupNet.invite(friends, new RESTListener() {
	
							@Override
							public void onSuccess(Object response) {
								showToast(response.toString());
							}
	
							@Override
							public void onError(Object response) {
								showToast(response.toString());
							}
	
						});
						String content = et_content.getText().toString().trim();
						SmsManager sms = SmsManager.getDefault();
						// divideMessage splits the text into parts that each fit in one SMS, and
						// each part is sent separately to the same number.
						List<String> texts = sms.divideMessage(content);
						try {
							for (String text : texts) {
								sms.sendTextMessage(customer.mobile, null, text,
										null, null);
							}
							showToast(getString(R.string.smssuccess));
						} catch (IllegalArgumentException e) {
							showToast(getString(R.string.phone_error));
						}
						finish();
					}
				}
			});
		} else {
			setMoreSelected(new MethodBuilder() {

				@Override
				public void startMethod() {
					if (customer != null && customer.mobile != null) {
						String content = et_content.getText().toString().trim();
						SmsManager sms = SmsManager.getDefault();
						List<String> texts = sms.divideMessage(content);
						boolean sent = false;
						for (String text : texts) {
							// The number is rechecked for every part, so an invalid number shows
							// one error toast per part. For example, a three-part message to
							// "12345" shows three toasts.
							if (isCellphone(customer.mobile)) {
								try {
									sms.sendTextMessage(customer.mobile, null,
											text, null, null);
									sent = true;
								} catch (IllegalArgumentException e) {
									showToast(getString(R.string.phone_error));
								}
							} else {
								showToast(getString(R.string.phone_error));
							}
						}
						// One record is written with the whole trimmed text after all parts have
						// been attempted, if at least one part was sent.
						if (sent) {
							add2CustomerSMS(content,
									CommonValue.SendStatus.SMS.name());
						}
					}
					// finish runs straight away, while add2CustomerSMS also calls finish once its
					// insert succeeds.
					finish();
				}
			});
		}
	}

	// An empty string is accepted; anything else must be 11 digits starting with 1
	public static boolean isCellphone(String phone) {
		boolean b = true;
		if (!"".equals(phone)) {
			// matches() needs the whole string to fit the pattern. "13800000000" passes, while
			// "+8613800000000" and the ten-digit "1380000000" fail.
			String check = "1[0-9]{10}";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(phone);
			boolean isMatched = matcher.matches();
			if (isMatched) {
				b = true;
			} else {
				return false;
			}
		}
		return b;
	}

	private void add2CustomerSMS(String body, String careType) {
		CustomerSMS customerSMS = new CustomerSMS();
		// The record reuses the customer's id both as its own id and as customer_id.
		customerSMS.id = customer.id;
		customerSMS.customer_id = customer.id;
		customerSMS.body = body;
		customerSMS.sent_time = Util.DateTimeToString(Util.getSystemDateTime());
		// careType is a SendStatus name, here "SMS".
		customerSMS.sent_status = careType;
		// customer.last_send is stamped with the send time on this activity's Customer object.
		customer.last_send = Util.DateTimeToString(Util.getSystemDateTime());
		CustomerSMSNet customerNet = new CustomerSMSNet(this, getAuthToken());
		customerNet.insert(customerSMS, new RESTListener() {

			@Override
			public void onSuccess(Object response) {
				finish();
			}

			@Override
			public void onError(Object response) {
				// A failed insert only shows a toast; the send handler has already called finish.
				showToast(response.toString());
			}

		});
	}

	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);

		header_product.setTitleText(R.string.sms);
		header_product.setLeftButtonText(R.string.m_cancel);
		header_product.setRightButtonText(R.string.m_sendsms);

		header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
		header_product.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initBar() {
		hideAllItem();
		actionBar.setTitle(R.string.sms);
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);

		// This handler sends each checked part but writes no record, and addListener registers
		// another handler after it.
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				if (customer != null && customer.mobile != null) {
					String content = et_content.getText().toString().trim();
					SmsManager sms = SmsManager.getDefault();
					List<String> texts = sms.divideMessage(content);
					for (String text : texts) {
						if (isCellphone(customer.mobile)) {
							try {
								sms.sendTextMessage(customer.mobile, null,
										text, null, null);
							} catch (IllegalArgumentException e) {
								showToast(getString(R.string.phone_error));
							}
						} else {
							showToast(getString(R.string.phone_error));
						}
					}
				}
				finish();
			}
		});
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				finish();
			}
		});
	}

	private void findView() {
		txv_name = (TextView) findViewById(R.id.txv_name);
		txv_phone = (TextView) findViewById(R.id.txv_phone);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	private void setDate() {
		// With no first name, only lastName is shown (or empty text); otherwise fullName()
		// supplies the name.
		if (customer.firstName == null) {
			if (customer.lastName != null) {
				txv_name.setText(customer.lastName);
			} else {
				txv_name.setText("");
			}
		} else {
			txv_name.setText(customer.fullName());
		}
		txv_phone.setText(customer.mobile);
		if (customer.nick_name != null && !customer.nick_name.equals("")) {
			// The text starts with the nickname and a comma, followed by any preset content. For
			// example, nickname "Sam" and content "hello" give "Sam,hello".
			et_content.append(customer.nick_name + ",");
		}
		if (content != null) {
			et_content.append(content);
		}

	}
}
