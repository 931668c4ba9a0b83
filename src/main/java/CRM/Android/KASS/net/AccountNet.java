/*
 * Sends account requests (registration, login, logout and verification-code fetch) to a fixed
 * HTTPS service and turns each reply into a call on the caller's RESTListener. Each method builds
 * a URL and, for the POST calls, a JSON body, then hands them to an HTTP task with an inner
 * listener. That listener parses the reply text as JSON and maps it to onSuccess with a model or
 * string, or to onError with a Chinese user-facing message. All methods share the context, which
 * is used for the tasks and the log tag; logout also uses the token from the two-argument
 * constructor.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountNet {
	/**
	 * Built from the context's toString, so log lines show which context issued the request.
	 */
	String TAG;
	Context context;
	/**
	 * Only the two-argument constructor sets this; logout appends it to its URL, so logout needs
	 * an instance built with a token.
	 */
	String token = null;

	public AccountNet(Context _context) {
		context = _context;
		TAG = context + "->AccountNet";
	}

	public AccountNet(Context _context, String _token) {
		this.token = _token;
		context = _context;
		TAG = context + "->AccountNet";
	}

	/**
	 * Posts the account's registration JSON to /users. A reply succeeds only when its parsed type
	 * is register; any other type sends the reply's message to onError. If the body cannot be
	 * built, onError fires at once and no request is sent.
	 */
	public void create(Account account, final RESTListener listener) {
		String url = "https://www.crm-service.example/users";

		// account create json
		try {
			JSONObject jsonObject = account.toJSON_create();
			String jsonString = jsonObject.toString();
			Log.i(TAG, "create()->request-json:" + jsonString);

			new HttpJSONPostTask(context, url, jsonString, new RESTListener() {

				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "create()->success-response:"
								+ response.toString());
						JSONObject json = new JSONObject(response.toString());
						Account account = new Account();
						account.setModel(json);
						Log.i(TAG,
								"create()->success-response-model:"
										+ account.toString());

						if ("register".equals(account.type)) {
							listener.onSuccess(account);
						} else {
							listener.onError(account.message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "create()->resonse-JSONerror:"
								+ e.toString());
						// Means "data parsing failed, please try again"; it is used whenever a
						// reply or request body is not valid JSON.
						listener.onError("数据解析失败，请重新尝试");
					}

				}

				@Override
				public void onError(Object response) {
					// The error reply is expected to be JSON with a message. An empty or missing
					// message falls back to the generic "server connection failed" text, and a
					// non-JSON reply gives the parsing-failure text.
					Log.i(TAG, "error:" + response.toString());
					try {
						JSONObject json = new JSONObject(response.toString());
						Message message = new Message();
						message.setModel(json);
						if (message.message != null && !message.message.isEmpty()) {
							listener.onError(message.message);
						} else {
							listener.onError("服务器连接失败，请稍后尝试");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,
								"create()->error-JSONerror:" + e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}

				}
			}).execute();

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insert()->request-JSONError:" + e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

	}

	/**
	 * login session
	 * 
	 * @param account
	 * @param listener
	 */
	public void login(Account account, final RESTListener listener) {
		String url = "https://www.crm-service.example/sessions";

		// device_token is written onto the caller's Account before serialization, so the passed
		// object is modified and the token goes into the login body.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// fall back to the Android ID when no device id is available
		if (tm.getDeviceId() != null) {
			account.device_token = tm.getDeviceId();
		} else {
			account.device_token = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		try {
			JSONObject jsonObject = account.toJSON();
			String jsonString = jsonObject.toString();
			Log.i(TAG, "login()->session-json:" + jsonString);

			new HttpJSONPostTask(context, url, jsonString, new RESTListener() {

				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "login()->success-response:"
								+ response.toString());
						JSONObject json = new JSONObject(response.toString());
						Account account = new Account();
						account.setModel(json);
						Log.i(TAG,
								"login()->success-response-model:"
										+ account.toString());
						// A reply succeeds only when its type is login; the parsed Account, not
						// the passed one, reaches onSuccess.
						if ("login".equals(account.type)) {
							listener.onSuccess(account);
						} else {
							listener.onError(account.message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "login()->resonse-JSONerror:"
								+ e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}

				}

				@Override
				public void onError(Object response) {
					Log.i(TAG, "error:" + response.toString());
					try {

						// The plain-text markers (no network, 401) are checked before any JSON
						// parsing, because those replies are not JSON and would otherwise land in
						// the catch. A 401 and the invalid-email-or-password message both map to
						// the same "wrong account or password" text.
						if ("没有网络".equals(response.toString())) {
							listener.onError("网络连接失败，请检查您的网络，再重新尝试");
						} else if ("401".equals(response.toString())) {
							listener.onError("帐号或密码错误");
						} else if ("Invalid email or passoword.".equals(new JSONObject(
								response.toString()).get("message"))) {
							listener.onError("帐号或密码错误");
						} else {
							listener.onError("服务器连接失败，请稍后尝试");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						listener.onError("服务器连接失败，请稍后尝试");
					}

				}
			}).execute();

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "login()->JSONerror:" + e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

	}

	/**
	 * logout session
	 * 
	 * @param id
	 * @param listener
	 */
	public void logout(final String id, final RESTListener listener) {

		// The token travels as the AuthToken query parameter; the body carries only the id.
		String url = "https://www.crm-service.example/logout?AuthToken=" + token;
		JSONObject json = new JSONObject();

		try {
			json.put("id", id);
			String jsonString = json.toString();

			Log.i(TAG, "logout()->jsonString:" + jsonString);

			new HttpJSONPostTask(context, url, jsonString, new RESTListener() {

				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "logout()->success-response:"
								+ response.toString());
						JSONObject json = new JSONObject(response.toString());
						Message message = new Message();
						message.setModel(json);
						Log.i(TAG,
								"logout()->success-response-model:"
										+ json.toString());

						// Both type logout and message SUCCESS are required; the caller then
						// receives the fixed string meaning "logout succeeded" rather than a
						// model.
						if ("logout".equals(message.type)
								&& "SUCCESS".equals(message.message)) {
							listener.onSuccess("登出成功");
						} else {
							listener.onError(message.message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "logout()->response-JSONerror:"
								+ e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}

				}

				@Override
				public void onError(Object response) {
					Log.i(TAG, "error:" + response.toString());

					// Any transport error yields the fixed "logout failed, please try again" text;
					// the error body is not inspected.
					listener.onError("退出失败，请重新尝试");

				}
			}).execute();

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "logout()->JSONerror:" + e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @param listener
	 */
	public void code(String phone, final RESTListener listener) {

		// GET with the phone as a query parameter and an empty body.
		String url = "https://www.crm-service.example/users/code?phone=" + phone;

		new HttpJSONGetTask(context, url, "", new RESTListener() {

			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "code()->success-response:"
							+ response.toString());
					JSONObject json = new JSONObject(response.toString());
					// A reply containing a code key is success, and the code string itself goes to
					// onSuccess; any other valid JSON reply is read as a Message, and its message
					// goes to onError.
					if (json.has("code")) {
						String code = json.getString("code");
						Log.i(TAG, "code()->success-response-code:" + code);
						listener.onSuccess(code);
					} else {
						JSONObject json2 = new JSONObject(response.toString());
						Message message = new Message();
						message.setModel(json2);
						listener.onError(message.message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "code()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "error:" + response.toString());
				try {

					JSONObject json = new JSONObject(response.toString());
					Message message = new Message();
					message.setModel(json);
					if (message.message != null && !message.message.isEmpty()) {
						listener.onError(message.message);
					} else {
						listener.onError("服务器连接失败，请稍后尝试");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "code()->error-JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}

			}
		}).execute();

	}

}
