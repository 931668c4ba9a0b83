/*
 * Runs REST.deleteJSON on the target URL and parameters in the background and hands the result to
 * HttpJSONTask's checks and listener callbacks.
 */
package CRM.Android.KASS.tasks;

import CRM.Android.KASS.http.REST;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.RESTResponse;

import android.content.Context;

import java.io.IOException;

import org.apache.http.ParseException;

public class HttpJSONDeleteTask extends HttpJSONTask{
	private static final String TAG = "HttpJSONDeleteTask";

	public HttpJSONDeleteTask(Context context, String targetURL,
			String urlParameters, RESTListener listener) {
		super(context, targetURL, urlParameters, listener);
	}

	@Override
	protected RESTResponse doInBackground(Void... arg0) {
		// A parse or I/O failure leaves this null, which the base onPostExecute reports as error
		// code 1000.
		RESTResponse response = null;
		try {
			response = REST.deleteJSON(targetURL, urlParameters);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

}
