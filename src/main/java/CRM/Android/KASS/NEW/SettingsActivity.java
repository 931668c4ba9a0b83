/*
 * Settings screen: the action-bar "more" item logs the user out, or sends them to sign-in, while
 * three table rows open feedback, the about page and a WeChat moments share. onCreate registers
 * the WeChat API, then builds the bar, looks up the rows and attaches their listeners, in that
 * order. Logout calls AccountNet.logout and, on a non-empty result, asks ServiceNet to unbind this
 * device. It then clears the login fields held in MyApp, blanks the saved password in the
 * "userInfo" preferences, opens SignInActivity and finishes. initHeader wires the same logout or
 * sign-in choice to a MobileHeader instead of the action bar.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Service;
import CRM.Android.KASS.net.AccountNet;
import CRM.Android.KASS.net.ServiceNet;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableRow;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.ByteArrayOutputStream;

public class SettingsActivity extends BaseActivity {
	private static final String Actvitity_TAG = "SettingsActivity";
	private MobileHeader header;
	private TableRow tr_feedback, tr_appinfo, tr_pengyouquan;// 意见反馈
	/**
	 * Created and registered in onCreate before any listener exists, so the share row's click
	 * handler can use it without a null check.
	 */
	private IWXAPI api;// 微信分享

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings);
		api = WXAPIFactory.createWXAPI(SettingsActivity.this,
				"YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// 初始化Bar
		initBar();
		// 获取相关控件
		findViews();

		// Must run after findViews, because it calls setOnClickListener on the three rows that
		// findViews assigns.
		addListeners();
	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Back returns false without calling super, so this override skips the default back handling;
	 * every other key is passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键不做处理
			return false;
		} else {
			// 如果不做任何动作，则直接调用父类，使系统处理该事件
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Clears the bar items, then turns the "more" item into a text-only logout entry by dropping
	 * its icon, and makes the home button open the slide menu.
	 */
	private void initBar() {
		this.hideAllItem();
		actionBar.setTitle(R.string.tab_e);
		this.setHomeSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				slideByMenu();
			}
		});
		this.setMoreItemVisible(true);
		this.setItemsSet(new MethodBuilder() {
			@Override
			public void startMethod() {
				moreItem.setIcon(null);
				moreItem.setTitle(R.string.loginout);
			}
		});

		this.setMoreSelected(new MethodBuilder() {
			@Override
			public void startMethod() {
				MyApp myapp = (MyApp) getApplication();
				// The branch is decided at click time, so it follows the current login state even
				// if that changed after the bar was built.
				if (myapp.getloginStatus()) {
					// 如果已经登录，点击之后会进行登出操作
					AccountNet accountNet = new AccountNet(SettingsActivity.this);
					// The account is identified by email when one is set, otherwise by phone
					// number.
					accountNet.logout(myapp.getEmail() == null ? myapp
							.getphone() : myapp.getEmail(),
							new RESTListener() {
								@Override
								public void onSuccess(Object result) {
									// 如果账户注销成功，则将当前Activity删除，显示登陆界面
									if (result == null) {
										((MyApp) getApplication())
												.showToastMessage(getResources()
														.getString(
																R.string.loginout_falsed));
									} else {
										// A non-null result whose text is empty does nothing: no
										// toast appears and the user stays logged in.
										if (!result.toString().equals("")) {
											// 在这里还需要向服务器发送device解绑的申请
											// clushIn智能推送基本续信息管理
											Service service = new Service();
											// IMEI当做ID
											service.token = ((TelephonyManager) SettingsActivity.this
													.getSystemService(Context.TELEPHONY_SERVICE))
													.getDeviceId();
											// The auth token is read here, before
											// setAuthToken(null) below, so the unbind request
											// still carries the token; moving the clearing steps
											// above this line would send a null token.
											ServiceNet service_Net = new ServiceNet(
													SettingsActivity.this,
													((MyApp) getApplication())
													.getAuthToken());
											// Both callbacks are empty and nothing waits for them,
											// so local logout goes ahead whether the unbind
											// succeeds or fails.
											service_Net
													.devicesUnbind(
															service,
															new RESTListener() {
																@Override
																public void onSuccess(
																		Object result) {

																}

																@Override
																public void onError(
																		Object result) {

																}
															});

											((MyApp) getApplication())
													.setloginStatus(false);

											((MyApp) getApplication())
													.setEmail(null);
											((MyApp) getApplication())
													.setphone(null);
											((MyApp) getApplication())
													.setAuthToken(null);

											// Only the "password" key is overwritten with an empty
											// string; any other values in "userInfo" are kept.
											SharedPreferences settings = getSharedPreferences(
													"userInfo",
													Context.MODE_PRIVATE);

											settings.edit()
													.putString("password", "")
													.commit();

											actionBar.setTitle(R.string.tab_e);
											// 显示登陆界面
											Intent intent = new Intent(
													SettingsActivity.this,
													SignInActivity.class);
											startActivity(intent);
											// 终止当前activity显示界面
											finish();

											((MyApp) getApplication())
													.showToastMessage(getResources()
															.getString(
																	R.string.loginout_successed));

										}
									}

								}

								// A failed request leaves all login state as it was and only shows
								// a message.
								public void onError(Object result) {
									((MyApp) getApplication())
											.showToastMessage(getResources()
													.getString(
															R.string.cannot_visity_server));
								};
							});
				} else {
					// 如果没有登录，点击之后会跳转到登录界面
					Intent intent = new Intent(SettingsActivity.this,
							SignInActivity.class);
					startActivity(intent);
					// Closes the embedding parent activity rather than this one, after starting
					// the sign-in screen.
					getParent().finish();
				}
			}
		});
	}

	// 页面header
	private void initHeader() {
		// Header-based version of initBar: the left button opens the menu, and the right button's
		// text is chosen once from the login state at setup.
		header = (MobileHeader) this.findViewById(R.id.groupheader);
		MyApp myapp = ((MyApp) this.getApplication());

		header.setTitleText(R.string.tab_e);
		header.setLeftButtonImageBackgroundResource(R.drawable.btn_menu);
		// 打开菜单
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideByMenu();
			}
		});

		// 根据当前登录状态,设置右上角按钮的显示consumer
		if (myapp.getloginStatus()) {
			header.setRightButtonText(R.string.loginout);
		} else {
			header.setRightButtonText(R.string.siginin);
		}
		// 注销或登陆
		header.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApp myapp = ((MyApp) getApplication());
				if (myapp.getloginStatus()) {
					// 如果已经登录，点击之后会进行登出操作
					AccountNet accountNet = new AccountNet(SettingsActivity.this);
					// Same logout sequence as the "more" handler in initBar, but it resets the
					// header title instead of the action-bar title, so a change to one should be
					// mirrored in the other.
					accountNet.logout(myapp.getEmail() == null ? myapp
							.getphone() : myapp.getEmail(),
							new RESTListener() {
								@Override
								public void onSuccess(Object result) {
									// 如果账户注销成功，则将当前Activity删除，显示登陆界面
									if (result == null) {
										((MyApp) getApplication())
												.showToastMessage(getResources()
														.getString(
																R.string.loginout_falsed));
									} else {
										if (!result.toString().equals("")) {
											// 在这里还需要向服务器发送device解绑的申请
											// clushIn智能推送基本续信息管理
											Service service = new Service();
											// IMEI当做ID
											service.token = ((TelephonyManager) SettingsActivity.this
													.getSystemService(Context.TELEPHONY_SERVICE))
													.getDeviceId();
											// As in initBar, the token must be read before
											// setAuthToken(null) runs further down.
											ServiceNet service_Net = new ServiceNet(
													SettingsActivity.this,
													((MyApp) getApplication())
													.getAuthToken());
											service_Net
													.devicesUnbind(
															service,
															new RESTListener() {
																@Override
																public void onSuccess(
																		Object result) {

																}

																@Override
																public void onError(
																		Object result) {

																}
															});

											((MyApp) getApplication())
													.setloginStatus(false);

											((MyApp) getApplication())
													.setEmail(null);
											((MyApp) getApplication())
													.setphone(null);
											((MyApp) getApplication())
													.setAuthToken(null);

											SharedPreferences settings = getSharedPreferences(
													"userInfo",
													Context.MODE_PRIVATE);

											settings.edit()
													.putString("password", "")
													.commit();

											header.setTitleText(R.string.tab_e);
											// 显示登陆界面
											Intent intent = new Intent(
													SettingsActivity.this,
													SignInActivity.class);
											startActivity(intent);
											// 终止当前activity显示界面
											finish();

											((MyApp) getApplication())
													.showToastMessage(getResources()
															.getString(
																	R.string.loginout_successed));

										}
									}

								}

								// A network failure keeps the user logged in and only reports that
								// the server could not be reached.
								public void onError(Object result) {
									((MyApp) getApplication())
											.showToastMessage(getResources()
													.getString(
															R.string.cannot_visity_server));
								};
							});
				} else {
					// 如果没有登录，点击之后会跳转到登录界面
					Intent intent = new Intent(SettingsActivity.this,
							SignInActivity.class);
					startActivity(intent);
					getParent().finish();
				}
			}
		});

		// 设置header样式
		header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	/**
	 * 生成微信请求的transaction标识
	 */
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type. For example, "webpage" at 1234 ms
		// gives "webpage1234"; a null or empty type gives just the digits. Two calls in the same
		// millisecond with the same type produce the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 获取页面控件
	private void findViews() {
		tr_feedback = (TableRow) findViewById(R.id.tr_feedback);
		tr_appinfo = (TableRow) findViewById(R.id.tr_appinfo);
		tr_pengyouquan = (TableRow) findViewById(R.id.tr_pengyouquan);
	}

	// 设置点击事件
	private void addListeners() {
		tr_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback needs a logged-in user; otherwise a toast asks the user to sign in and
				// the SDK is not opened.
				if (((MyApp) getApplication()).getloginStatus() == false) { // 未登录

					((MyApp) getApplication())
							.showToastMessage(getString(R.string.siginin_to_feedback));
					return;
				}
				UMFeedbackService.openUmengFeedbackSDK(SettingsActivity.this);
			}
		});
		tr_appinfo.setOnClickListener(new View.OnClickListener() {// 关于我们
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingsActivity.this,
								AppInfoActivity.class);
						startActivity(intent);
					}
				});
		// 微信朋友圈
		tr_pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The analytics event is recorded before the request is built, so it counts taps
				// even when the send does not go through.
				MobclickAgent.onEvent(SettingsActivity.this,
						"WeixinShareClick");

				String url = "http://crm-app.example/";
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "客户邦";
				msg.description = getString(R.string.description);
				// The launcher icon is turned into an 80x80 JPEG thumbnail by getBitmapBytes; the
				// decoded bitmap is not recycled, because false is passed.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				msg.thumbData = getBitmapBytes(thumb, false);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The empty type makes the transaction id just the millisecond digits.
				req.transaction = buildTransaction("");
				req.message = msg;
				// 分享到朋友圈
				req.scene = 1;
				api.sendReq(req);
			}
		});

	}

	// 微信分享用 static
	private static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle) {
		// Takes the top-left square whose side is the shorter edge and scales it onto an 80x80
		// ARGB canvas. For example, a 120x200 source gives i = j = 120, so the rectangle
		// (0,0)-(120,120) is drawn into (0,0)-(80,80); a 200x120 source uses the same 120 square.
		Bitmap localBitmap = Bitmap.createBitmap(80, 80,
				Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		int i;
		int j;
		if (bitmap.getHeight() > bitmap.getWidth()) {
			i = bitmap.getWidth();
			j = bitmap.getWidth();
		} else {
			i = bitmap.getHeight();
			j = bitmap.getHeight();
		}
		while (true) {
			localCanvas.drawBitmap(bitmap, new Rect(0, 0, i, j), new Rect(0,
					0, 80, 80), null);
			// The caller's bitmap is recycled only when needRecycle is true.
			if (needRecycle) {
				bitmap.recycle();
				bitmap = null;
			}
			// The result is written as JPEG at quality 100; the bytes are taken before the stream
			// is closed.
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					localByteArrayOutputStream);
			// The 80x80 working bitmap is recycled once its bytes are written, so it cannot be
			// reused on a later pass.
			localBitmap.recycle();
			localBitmap = null;
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			// The return happens inside the try, so the loop repeats only if close throws.
			try {
				localByteArrayOutputStream.close();
				return arrayOfByte;
			} catch (Exception e) {
				i = bitmap.getHeight();
				j = bitmap.getHeight();
			}
		}
	}
}
