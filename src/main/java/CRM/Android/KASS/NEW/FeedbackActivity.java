/*
 * Lets the user type feedback and post it to the "feedbacks" endpoint from the action bar's
 * confirm item. onCreate sets the layout, configures the action bar, then binds the text box that
 * the confirm handler reads when tapped. The handler trims the text, refuses empty input, and
 * sends a body shaped {"feedback": {"content", "user_id", "status": "NEW"}} through HTTPPost. A
 * reply counts as accepted when it parses as JSON holding a created_at key, and then the screen
 * closes.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.http.HTTPPost;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.controls.MobileHeader;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{
	// 内容输入框
	private EditText txt_content;

	/**
	 * Passed as the first argument of each HTTPPost created in this class.
	 */
	private static final String Actvitity_TAG = "FeedbackActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// The handlers set up here read txt_content only when tapped, so binding it afterwards in
		// findViews is enough.
		initBar();
		findViews();
		addListeners();
	}
	private void initBar() {
		// Everything is hidden first, so the back arrow and the confirm icon below are the only
		// items set up.
		hideAllItem();
		actionBar.setTitle(R.string.order);
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				finish();
			}

		});
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);
		setMoreSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				// Trimming makes whitespace-only text count as empty, e.g. "   " becomes "" and
				// triggers the not-null toast instead of a request.
				String content = txt_content.getText().toString().trim();
				// The stored email is what goes into the user_id field.
				String email = ((MyApp) getApplication()).getEmail();// 获得用户名
				if (content.equals("")) {
					((MyApp) getApplication())
							.showToastMessage(getString(R.string.content_cannot_benull));
				} else {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("content", content);// 反馈信息
						jsonObject.put("user_id", email);// 用户名
						jsonObject.put("status", "NEW");// 发出信息

						JSONObject jObject = new JSONObject();
						// The server expects the fields nested under a single "feedback" key
						// rather than at the top level.
						jObject.put("feedback", jsonObject);
						// 发布反馈给后台
						new HTTPPost(Actvitity_TAG, "feedbacks", jObject,
								new RESTListener() {

									@Override
									public void onSuccess(Object response) {
										try {
											JSONObject jsonObject = new JSONObject(
													response.toString());

											// Presence of created_at is the success test; any
											// other JSON body shows the failure toast and leaves
											// the screen open for another try.
											if (jsonObject
													.has("created_at")) {
												((MyApp) getApplication())
														.showToastMessage(getString(R.string.send_successed));
												finish();
											} else {
												((MyApp) getApplication())
														.showToastMessage(getString(R.string.send_falsed));

											}
										} catch (JSONException e) {
											// A reply that is not valid JSON is only logged, so
											// the user gets no toast in that case.
											e.printStackTrace();
										}
									}

									@Override
									public void onError(Object response) {
										((MyApp) getApplication())
												.showToastMessage(getString(R.string.cannot_visity_server));
									}
								}).execute();
					} catch (JSONException e) {
						// If building the body fails, the request is never created and nothing is
						// sent.
						e.printStackTrace();
					}
				}
			}
		});
	}
		/**
		 * Header-based setup with cancel and send buttons; send runs the same empty check, body
		 * shape and created_at test as the action-bar confirm item.
		 */
		private void initHeader() {
		MobileHeader mHeader = (MobileHeader) findViewById(R.id.groupheader);

		// 标题栏文字
		mHeader.setTitleText(R.string.order);

		// 左边取消按钮名称
		mHeader.setLeftButtonText(R.string.m_cancel);

		mHeader.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 右边发送按钮名称
		mHeader.setRightButtonText(R.string.m_send);

		mHeader.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String content = txt_content.getText().toString().trim();
				String email = ((MyApp) getApplication()).getEmail();// 获得用户名
				if (content.equals("")) {
					((MyApp) getApplication())
							.showToastMessage(getString(R.string.content_cannot_benull));
				} else {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("content", content);// 反馈信息
						jsonObject.put("user_id", email);// 用户名
						jsonObject.put("status", "NEW");// 发出信息

						JSONObject jObject = new JSONObject();
						jObject.put("feedback", jsonObject);
						// 发布反馈给后台
						new HTTPPost(Actvitity_TAG, "feedbacks", jObject,
								new RESTListener() {

									@Override
									public void onSuccess(Object response) {
										try {
											JSONObject jsonObject = new JSONObject(
													response.toString());

											if (jsonObject
													.has("created_at")) {
												((MyApp) getApplication())
														.showToastMessage(getString(R.string.send_successed));
												finish();
											} else {
												((MyApp) getApplication())
														.showToastMessage(getString(R.string.send_falsed));

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onError(Object response) {
										((MyApp) getApplication())
												.showToastMessage(getString(R.string.cannot_visity_server));
									}
								}).execute();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// SHOWLEFTRIGHT shows both the cancel and send buttons configured above.
		mHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	/**
	 * find view
	 */
	private void findViews() {
		// Must have run before any tap handler reads txt_content, otherwise getText would be
		// called on null.
		txt_content = (EditText) findViewById(R.id.txt_content);
	}

	/**
	 * add all listener
	 */
	private void addListeners() {

	}
}
