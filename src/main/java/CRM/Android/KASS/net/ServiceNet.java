/*
 * Sends device registration and removal requests and fetches app configuration from the CRM
 * service endpoints, turning each reply into a callback on the caller's RESTListener. The two POST
 * calls serialize a Service model as the request body and read the reply as a Message: error code
 * 0 becomes a fixed success string, and any other code forwards the server's message to onError.
 * getConfig issues a GET and converts the reply array into a list of Config models. All requests
 * use the context and token given to the constructor, and the log tag is built from that context.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Service;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNet {
	

	/**
	 * Per instance, so each ServiceNet uses the context it was constructed with.
	 */
	Context context;
	String token = null;
	String TAG;
	
	public ServiceNet(Context _context, String _token) {
		token = _token;
		context = _context;
		// The tag embeds context.toString(), so log lines show which screen issued the request.
		TAG = context + "->ServiceNet";
	}
	
	/*注册设备（客户端）*/
	public void devicesBinding(Service model, final RESTListener listener) { 
		String url = "https://www.crm-app.example/api/v3/service/devices/binding?AuthToken="+token;
		try {
			// model.toJSON() runs synchronously before the task starts, so a JSONException from it
			// reaches the outer catch and onError is called before any network activity.
			new HttpJSONPostTask(
					context, url, model.toJSON().toString(),
					new RESTListener() {

						@Override
						public void onSuccess(Object response){
							try {
								Log.i(TAG, "devicesBinding()->success-response:" + response.toString());
								JSONObject jsonObject = new JSONObject(response.toString());
								Message returnModel = new Message();
								returnModel.setModel(jsonObject);
								Log.i(TAG, "devicesBinding()->success-response-model:" + returnModel.toString());
								
								// Only error code 0 counts as success; for example error 1 with
								// message "x" calls onError("x").
								switch(returnModel.error){
								case 0 :
									listener.onSuccess("注册成功"); break;
								default:
									listener.onError(returnModel.message);
									break;
								}
								
							}catch (JSONException e) {
								e.printStackTrace();
								Log.i(TAG, "devicesBinding()->response-JSONerror:" + e.toString());
								listener.onError("数据解析失败，请重新尝试");
							}
						}
						
						@Override
						public void onError(Object response) {
							Log.i(TAG, "devicesBinding()->error:"+response.toString());
							listener.onError("服务器连接失败，请稍后尝试");					
						}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "devicesBinding()->JSONerror:" + e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
		
	}
	
	/*删除设备（客户端）*/
	public void devicesUnbind(Service model, final RESTListener listener) {
		String url = "https://www.crm-app.example/api/v3/service/devices/unbind?AuthToken="+token;
		try {
			// Same request and reply handling as devicesBinding, differing only in endpoint and
			// success text.
			new HttpJSONPostTask(
					context, url, model.toJSON().toString(),
					new RESTListener() {

						@Override
						public void onSuccess(Object response){
							try {
								Log.i(TAG, "devicesUnbind()->success-response:" + response.toString());
								JSONObject jsonObject = new JSONObject(response.toString());
								Message returnModel = new Message();
								returnModel.setModel(jsonObject);
								Log.i(TAG, "devicesUnbind()->success-response-model:" + returnModel.toString());
								
								// A Message with nonzero error passes the server's own message to
								// onError.
								switch(returnModel.error){
								case 0 :
									listener.onSuccess("删除成功"); break;
								default:
									listener.onError(returnModel.message);
									break;
								}
								
							}catch (JSONException e) {
								e.printStackTrace();
								Log.i(TAG, "devicesUnbind()->response-JSONerror:" + e.toString());
								listener.onError("数据解析失败，请重新尝试");
							}
						}
						
						@Override
						public void onError(Object response) {
							Log.i(TAG, "devicesUnbind()->error:"+response.toString());
							listener.onError("服务器连接失败，请稍后尝试");					
						}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "devicesUnbind()->JSONerror:"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	
	/*获取app端配置信息（客户端）*/
	public void getConfig(final RESTListener listener) {
		String url = "https://www.crm-app.example/api/v3/service/config?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					JSONArray jsonArrays = new JSONArray(response.toString());
					List<Config> models = new ArrayList<Config>();					
					// The length is read once into s, and each element is turned into a string and
					// parsed again as an object, so any element that is not a JSON object throws
					// and fails the whole list.
					for (int i = 0, s = jsonArrays.length(); i < s; ++i) {
						Config model = new Config();
						JSONObject jsonObject = new JSONObject(jsonArrays.get(i).toString());
						model.setModel(jsonObject);
						models.add(model);
					}
					listener.onSuccess(models);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			@Override
			public void onError(Object response) {
				Log.i(TAG, "New()->Error:" + response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}
}
