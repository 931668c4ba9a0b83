package CRM.Android.KASS.http;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.HttpJSONPostTask;

import org.json.JSONObject;

/**
 * Posts a JSON body to a path of the account host, as the app's own HttpJSONPostTask; the tag only
 * names the caller.
 */
public class HTTPPost extends HttpJSONPostTask {
	private static final String BASE_URL = "https://www.crm-service.example/";

	public HTTPPost(String tag, String path, JSONObject body, RESTListener listener) {
		super(MyApp.getInstance(), BASE_URL + path, body.toString(), listener);
	}
}
