/*
 * Base for REST calls run as AsyncTasks that check connectivity first and then route the response
 * to a RESTListener by HTTP status. onPreExecute cancels the task when there is no network, so
 * onCancelled reports an error message instead of onPostExecute running. Otherwise a subclass's
 * doInBackground(Void...) produces the response, and for 2xx statuses onPostExecute passes the
 * whole RESTResponse to onSuccess.
 */
package CRM.Android.KASS.tasks;

import CRM.Android.KASS.http.NetworkDetector;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.RESTResponse;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public abstract class HttpJSONHeadTask extends AsyncTask<Void, Void, RESTResponse> {
	private static final String TAG = "HttpJSONTask";
	protected String targetURL;
	protected String urlParameters;
	protected Context context;
	private boolean networkConnected = true;
	protected RESTListener listener;
	
	public HttpJSONHeadTask(Context context, String targetURL, String urlParameters, RESTListener listener) {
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
			cancel(true);
		}
	}  
	
	/**
	 * Overload taking String arguments; execute() with no arguments calls doInBackground(Void...),
	 * which subclasses must supply.
	 */
	protected RESTResponse doInBackground(String... params) {
		return null;
	}


	@Override
	protected void onPostExecute(RESTResponse response) {
		// A null response is folded into the no-network case and reported as error code 1000
		// below.
		if (response == null) {
			networkConnected = false;
		} else {
			Log.i(TAG, response.toString());
		}
		if (networkConnected) {
			int statusCode = response.getResponse().getStatusLine()
					.getStatusCode();
			Log.i(TAG, "statusCode:" + statusCode);
			// Example: 204 reaches onSuccess, while 404 or 500 sends the response body to onError.
			if (statusCode >= 200 && statusCode < 300) {
				Log.d(TAG, "获取数据成功");
				listener.onSuccess(response);
			} else {
				Log.d(TAG, response.getResponseBody().toString());
				listener.onError(response.getResponseBody());
			}
		} else {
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
