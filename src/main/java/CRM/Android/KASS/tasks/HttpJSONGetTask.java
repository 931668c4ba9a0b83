package CRM.Android.KASS.tasks;

import CRM.Android.KASS.http.REST;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.RESTResponse;

import android.content.Context;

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
			response = REST.getJSON(targetURL, urlParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
