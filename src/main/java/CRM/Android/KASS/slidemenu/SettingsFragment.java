/*
 * Settings screen fragment that offers feedback, app info, a WeChat Moments share and a logout
 * action bar item. onActivityCreated registers the WeChat API, then looks up the three table rows
 * and attaches their click handlers; onResume rebuilds the action bar each time. The logout item
 * sends a device-unbind request keyed by IMEI and a logout request without waiting on either, and
 * only a non-empty logout response clears the session in MyApp and the saved password before it
 * opens SignInActivity. The share row builds a webpage message whose thumbnail comes from
 * getBitmapBytes.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.AppInfoActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.SignInActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Service;
import CRM.Android.KASS.net.AccountNet;
import CRM.Android.KASS.net.ServiceNet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.ByteArrayOutputStream;

public class SettingsFragment extends BaseFragment {
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private static final String Actvitity_TAG = "SettingsActivity";
	/**
	 * Set by findViews from the inflated layout; null until onActivityCreated runs.
	 */
	private TableRow tr_feedback;
	private TableRow tr_appinfo;
	private TableRow tr_pengyouquan;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(mActivity, "WX_APP_ID_PLACEHOLDER", true);
		// 将该app注册到微信
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		// getView() is only available after onCreateView has returned, and the rows must be found
		// before addListeners dereferences them.
		findViews();
		addListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just once, so the bar is set up again each time this fragment
		// comes back to the front.
		initBar();

	}

	private void initHeader() {

	}

	/**
	 * invalidateOptionsMenu needs API 11, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private void initBar() {
		// The bar is changed only when getLastPushed() matches "setting"; otherwise this fragment
		// leaves the activity's bar as it is.
		if (mActivity.getLastPushed() == "setting") {
			mActivity.hideAllItem();
			
			mActivity.setMoreItemVisible(true);
			mActivity.setItemsSet(new MethodBuilder() {
				@Override
				public void startMethod() {
					mActivity.moreItem.setIcon(null);
					mActivity.moreItem.setTitle(R.string.loginout);
				}
			});
			mActivity.setMoreItemDrawable(R.drawable.logout);
			mActivity.setMoreSelected(new MethodBuilder() {
				@Override
				public void startMethod() {
					MyApp myapp = (MyApp) mActivity.getApplication();
					if (myapp.getloginStatus()) {
						final AccountNet accountNet = new AccountNet(
								mActivity, myapp.getAuthToken());
						String id;
						// The logout id is the email, falling back to the phone number when no
						// email is stored.
						if(myapp.getEmail() ==null){
							id = myapp.getphone();
						}else{
							id = myapp.getEmail();
						}
						
						Service service = new Service();
						TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
						String  imei =tm .getDeviceId();
						// The device is unbound by its IMEI sent as the token; both callbacks are
						// empty, so the result is ignored and logout goes ahead either way.
						service.token = imei;
						new ServiceNet(mActivity,
										((MyApp) mActivity.getApplication()).getAuthToken()).devicesUnbind(service, new RESTListener() {
									
									@Override
									public void onSuccess(Object response) {
										
									}
									
									@Override
									public void onError(Object response) {
										
									}
								});
						accountNet.logout(id,new RESTListener(){
							@Override
							public void onSuccess(Object response) {
								// A null response shows the failure toast. A non-empty response
								// ends the session. An empty-string response matches neither
								// branch and does nothing.
								if(response == null){
									((MyApp) mActivity.getApplication()).showToastMessage(getResources().getString(R.string.loginout_falsed));
								}else if(!response.toString().equals("")){
									MyApp mp = (MyApp) mActivity.getApplication();
									mp.setloginStatus(false);
									mp.setEmail(null);
									mp.setphone(null);
									mp.setAuthToken(null);
									mp.setAccount(null);
									// Only the stored password in "userInfo" is blanked; other
									// keys in that file are kept.
									SharedPreferences settings = mActivity.getSharedPreferences("userInfo", 0);
									settings.edit().putString("password", "").commit();
									Intent intent = new Intent(mActivity,
											SignInActivity.class);
									startActivity(intent);
									mActivity.finish();
									((MyApp) mActivity.getApplication()).showToastMessage(getResources().getString(R.string.loginout_successed));
								}
								
							}
							@Override
							public void onError(Object response) {
								((MyApp) mActivity.getApplication()).showToastMessage(getResources().getString(R.string.cannot_visity_server));
							}
						});
						
					}else{
						// When nobody is signed in, the item just opens the sign-in screen and
						// closes this activity.
						Intent intent = new Intent(mActivity,
								SignInActivity.class);
						startActivity(intent);
						mActivity.finish();
					}
				}
			});
			// Forces the options menu to be rebuilt so the item callbacks set above take effect.
			mActivity.invalidateOptionsMenu();
			mActionBar.setTitle(R.string.tab_e);
		}
	}


	private String buildTransaction(final String type) {
		// For example, type "webpage" gives "webpage" followed by the millisecond timestamp, and
		// null gives the timestamp alone.
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	private void findViews() {
		tr_feedback = (TableRow)getView().findViewById(R.id.tr_feedback);
		tr_appinfo = (TableRow)getView().findViewById(R.id.tr_appinfo);
		tr_pengyouquan =(TableRow)getView().findViewById(R.id.tr_pengyouquan);
	}

	private void addListeners() {
		tr_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Feedback is only opened for a signed-in user; otherwise a toast asks them to
				// sign in.
				if (!((MyApp) mActivity.getApplication()).getloginStatus()){
					((MyApp) mActivity.getApplication()).showToastMessage(mActivity.getString(R.string.siginin_to_feedback));
				}
				else{
					UMFeedbackService.openUmengFeedbackSDK(mActivity);
				}
				
			}
		});
		tr_appinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(mActivity,
						AppInfoActivity.class);
				startActivity(intent);

			}
		});
		tr_pengyouquan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "WeixinShareClick");
				String url = "http://crm-app.example/";
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "示例应用";
				msg.description = getString(R.string.description);
				Bitmap thumb = BitmapFactory.decodeResource(
						mActivity.getResources(), R.drawable.ic_launcher);
				// needRecycle is false, so the decoded launcher icon is not recycled by the
				// helper.
				msg.thumbData = getBitmapBytes(thumb, false);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction id is the current time in milliseconds.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// 分享到朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		});
	}

	// 将图片裁成正方形并缩放为80x80的JPEG缩略图
	private static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle) {
		Bitmap localBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(localBitmap);
		int i;
		// i is the shorter side. A 200x120 bitmap gives i = 120, so its top-left 120x120 square is
		// drawn scaled into the 80x80 canvas.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			i = bitmap.getWidth();
		} else {
			i = bitmap.getHeight();
		}
		while (true) {
			localCanvas.drawBitmap(bitmap, new Rect(0, 0, i, i), new Rect(0, 0,
					80, 80), null);
			// The source is recycled only when the caller asks; the drawing above has already
			// copied its pixels.
			if (needRecycle) {
				bitmap.recycle();
				bitmap = null;
			}
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			// Quality 100 keeps the JPEG at maximum quality; only the 80x80 size reduces the byte
			// count.
			localBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					localByteArrayOutputStream);
			localBitmap.recycle();
			localBitmap = null;
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			try {
				localByteArrayOutputStream.close();
				// In the normal path the loop returns on its first pass.
				return arrayOfByte;
			} catch (Exception e) {
				i = bitmap.getHeight();
			}
		}
	}
}
