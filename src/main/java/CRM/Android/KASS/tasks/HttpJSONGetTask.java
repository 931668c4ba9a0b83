package CRM.Android.KASS.tasks;

import CRM.Android.KASS.http.REST;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.RESTResponse;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJSONGetTask extends HttpJSONTask{

	public HttpJSONGetTask(Context context, String targetURL,
			String urlParameters, RESTListener listener) {
		super(context, targetURL, urlParameters, listener);
	}

	@Override
	protected RESTResponse doInBackground(Void... arg0) {
		// Stays null when the request throws; HttpJSONTask.onPostExecute then reports onError(1000).
		RESTResponse response = null;
		try {
			response = REST.getJSON(withQuery(targetURL, urlParameters), urlParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * A GET has no body, so the JSON object of parameters that the callers give is sent as the
	 * URL's query, each value as its text (an array as its JSON text).
	 */
	private static String withQuery(String url, String parameters) throws Exception {
		JSONObject json;
		try {
			json = new JSONObject(parameters);
		} catch (JSONException e) {
			return url;
		}
		StringBuilder query = new StringBuilder(url);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			query.append(query.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(key, "UTF-8"))
					.append('=').append(URLEncoder.encode(json.get(key).toString(), "UTF-8"));
		}
		return query.toString();
	}

}
