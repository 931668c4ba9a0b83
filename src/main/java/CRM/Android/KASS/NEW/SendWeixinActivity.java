/*
 * Composes a text message to one customer and hands it to the Weixin client as a chat message,
 * reusing the SMS layout. onCreate creates and registers the Weixin API handle, reads the Customer
 * from the launch intent, and then sets up the action bar, the views and the displayed fields. The
 * send action wraps non-empty trimmed text in a Weixin text request, logs it to the server with
 * the WEIXIN status through add2CustomerSMS, and finishes. Empty text leaves the screen open.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerSMSNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class SendWeixinActivity extends BaseActivity {
	MobileHeader header_product;
	private TextView txv_name;
	private TextView txv_phone;
	private EditText et_content;
	private View ll_View;
	private Customer customer;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API handle is created and registered here, before the send handler can use it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		setContentView(R.layout.sendsms);
		Intent intent = getIntent();
		if (intent != null) {
			customer = (Customer) intent.getSerializableExtra("EX_CUSTOMER_ID");
		}
		initBar();
		findView();
		addListener();
		// setDate dereferences customer, so every launch must supply the extra. findView must run
		// before both addListener and setDate.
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
	}

	private void add2CustomerSMS(String body, String careType) {
		CustomerSMS customerSMS = new CustomerSMS();
		customerSMS.id = customer.id;
		customerSMS.customer_id = customer.id;
		customerSMS.body = body;
		customerSMS.sent_time = Util.DateTimeToString(Util.getSystemDateTime());
		customerSMS.sent_status = careType;
		customer.last_send = Util.DateTimeToString(Util.getSystemDateTime());
		CustomerSMSNet customerNet = new CustomerSMSNet(this, getAuthToken());
		customerNet.insert(customerSMS, new RESTListener() {

			// A successful insert needs no action here, because the send handler finishes the
			// activity itself.
			@Override
			public void onSuccess(Object response) {
			}

			@Override
			public void onError(Object response) {
				showToast(response.toString());
			}

		});
	}

	private String buildTransaction(final String type) {
		// The request id is the type followed by the current time in milliseconds. For example,
		// "text" at 1234 ms gives "text1234", and a null type gives just "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);

		header_product.setTitleText(R.string.weixin_a);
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
		actionBar.setTitle(R.string.weixin_a);
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);

		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {

				if (customer != null) {
					String content = et_content.getText().toString().trim();
					// If the text is empty after trimming, nothing is sent and the screen stays
					// open.
					if (content!=null&&content.length()!=0) {
					// 初始化一个WXTextObject对象
					WXTextObject textObj = new WXTextObject();
					textObj.text = content;

					// 用WXTextObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObj;
					msg.description = content;

					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
					req.message = msg;
					// WXSceneSession sends the message into a one-to-one chat session.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					// 调用api接口发送数据到微信
					api.sendReq(req);
					// The record is written as soon as sendReq returns, without waiting for any
					// response from the Weixin client.
					add2CustomerSMS(content, CommonValue.SendStatus.WEIXIN.name());
					finish();}

				}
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
		et_content.setHint("");
		// setDate hides this part of the shared layout.
		ll_View = findViewById(R.id.ll);
	}

	private void setDate() {
		// Only lastName is shown. The phone line shows the Weixin id instead and is hidden when
		// that id is null or empty.
		txv_name.setText(customer.lastName);
		if (customer.weixin != null) {
			if (!customer.weixin.equals("")) {
				txv_phone.setText(customer.weixin);
			} else {
				txv_phone.setVisibility(View.GONE);
			}
		} else {
			txv_phone.setVisibility(View.GONE);
		}
		ll_View.setVisibility(View.GONE);
	}
}
