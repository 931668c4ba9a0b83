/*
 * Base for REST calls run as AsyncTasks. onPreExecute checks connectivity and cancels the task
 * without it, so onCancelled reports an error message. Otherwise a subclass's
 * doInBackground(Void...) returns a RESTResponse, and onPostExecute maps it to the listener.
 * Success passes only the response body, and a 404 is reported as the Integer status rather than
 * the body.
 */
package CRM.Android.KASS.tasks;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.http.NetworkDetector;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.RESTResponse;

import android.content.Context;
import android.os.AsyncTask;

public abstract class HttpJSONTask extends AsyncTask<Void, Void, RESTResponse> {
	private static final String TAG = "HttpJSONTask";
	protected String targetURL;
	protected String urlParameters;
	protected Context context;
	private boolean networkConnected = true;
	protected RESTListener listener;
	
	public HttpJSONTask(Context context, String targetURL, String urlParameters, RESTListener listener) {
		super();
		this.targetURL = targetURL;
		this.urlParameters = urlParameters;
		this.listener = listener;
		this.context = context;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener.onError("没有网络");
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.i(TAG, "url : " + targetURL);  
		networkConnected = NetworkDetector.isNetworkConnected(context);
		if(!networkConnected) {
			// cancel(true) makes AsyncTask deliver onCancelled instead of onPostExecute, which is
			// how the no-network message reaches the listener.
			cancel(true);
		}
	}  
	
	protected RESTResponse doInBackground(String... params) {
		return null;
	}


	@Override
	protected void onPostExecute(RESTResponse response) {
		// Any null response, for example after a subclass catches an exception, becomes error code
		// 1000 below.
		if (response == null) {
			networkConnected = false;
		} else {
			Log.i(TAG, "response : " + response.toString());
		}
		if (networkConnected) {
			int statusCode = response.getResponse().getStatusLine()
					.getStatusCode();
			Log.i(TAG, "statusCode:" + statusCode);
			if (statusCode >= 200 && statusCode < 300) {
				Log.d(TAG, "获取数据成功");
				listener.onSuccess(response.getResponseBody());
			} else {
				Log.d(TAG, response.getResponseBody().toString());
				// Example: 404 gives onError(404), while 500 gives onError with the response body.
				listener.onError(statusCode == 404? statusCode : response.getResponseBody());
			}
		} else {
			Log.i(TAG, "response : " + "null");
			listener.onError(1000);
		}
	}
	
	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}
	public void setListener(RESTListener listener) {
		this.listener = listener;
	}

}
