package CRM.Android.KASS.http;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.RESTResponse;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Posts a JSON body to a path of the account host, and reports the reply body on success (2xx)
 * or on error.
 */
public class HTTPPost extends AsyncTask<Void, Void, RESTResponse> {
	private static final String BASE_URL = "http://www.crm-service.example/";
	private String tag;
	private String path;
	private JSONObject body;
	private RESTListener listener;

	public HTTPPost(String tag, String path, JSONObject body, RESTListener listener) {
		this.tag = tag;
		this.path = path;
		this.body = body;
		this.listener = listener;
	}

	@Override
	protected RESTResponse doInBackground(Void... params) {
		try {
			return REST.postJSON(BASE_URL + path, body.toString());
		} catch (Exception e) {
			Log.i(tag, "HTTPPost " + path + ":" + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(RESTResponse response) {
		if (response == null) {
			listener.onError(1000);
			return;
		}
		int statusCode = response.getResponse().getStatusLine().getStatusCode();
		if (statusCode >= 200 && statusCode < 300) {
			listener.onSuccess(response.getResponseBody());
		} else {
			listener.onError(response.getResponseBody());
		}
	}
}
