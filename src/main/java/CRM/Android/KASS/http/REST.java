/*
 * Wraps one shared Apache HttpClient to send GET, POST, PUT and DELETE requests and returns each
 * reply as a RESTResponse holding the HttpResponse and its body text. The plain methods build the
 * request, reapply the 5-second timeouts to the shared client, execute it and read the whole body
 * as a string. putJSON, postJSON and deleteJSON call those methods and then try to replace the
 * string body with a parsed JSONObject. POST and PUT send the urlParameters argument as a UTF-8
 * body labelled as JSON. Every method runs on the static client, so its connection pool and params
 * are state shared by all callers and threads.
 */
package CRM.Android.KASS.http;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.util.RESTResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class REST {
    private static final String TAG = "REST";
    /**
     * Built once when the class loads; every request method executes on this instance, so its
     * pooled connection manager and params are shared by all threads.
     */
    private static DefaultHttpClient httpClient = getThreadSafeClient();

    /**
     * A throwaway default client is created only to borrow its default params and scheme registry.
     * The returned client is built around a ThreadSafeClientConnManager, so requests from
     * different threads can each lease a pooled connection.
     */
    public static DefaultHttpClient getThreadSafeClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        DefaultHttpClient client1 = new DefaultHttpClient(
                new ThreadSafeClientConnManager(params,
                        mgr.getSchemeRegistry()), params);
        return client1;
    }

    public static RESTResponse delete(String targetURL, String urlParameters)
            throws ParseException, IOException {
        HttpDelete httpDelete = new HttpDelete(targetURL);
        // Timeouts are written onto the shared client params just before executing, so they apply
        // to this request and to every later one.
        setConnectionTimeout();
        HttpResponse httpResponse = httpClient.execute(httpDelete);
        // A reply with no entity, such as one with no content, gives an empty body string instead
        // of a read attempt.
        String responseBody = httpResponse.getEntity() == null ? ""
                : EntityUtils.toString(httpResponse.getEntity());
        return new RESTResponse(httpResponse, responseBody);
    }

    public static RESTResponse getJSON(String targetURL, String urlParameters)
            throws ParseException, IOException, JSONException {

        // Unlike the other JSON variants, this one does not parse: toString of the String body is
        // stored back, so callers still receive text.
        RESTResponse response = REST.get(targetURL, urlParameters);

        Log.d(TAG, "getJSON response-JSONObject: " + response.getResponseBody().toString());
        response.setResponseBody(response.getResponseBody().toString());

        return response;

    }

    public static RESTResponse get(String targetURL, String urlParameters)
            throws ParseException, IOException {
        HttpGet httpGet = new HttpGet(targetURL);
        setConnectionTimeout();

        HttpResponse httpResponse = httpClient.execute(httpGet);

        String responseBody = EntityUtils.toString(httpResponse.getEntity());

        return new RESTResponse(httpResponse, responseBody);
    }

    public static RESTResponse putJSON(String targetURL, String urlParameters)
            throws IOException, JSONException {

        RESTResponse response = REST.put(targetURL, urlParameters);

        Log.d(TAG, "putJSON response: " + response);

        // Parsing succeeds only when the body is a JSON object. Text such as "[1,2]" or "OK" makes
        // the constructor throw, and the exception is dropped, so the response keeps the raw
        // String. Callers must check the body's type before casting it.
        try {
            JSONObject json = new JSONObject((String) response
                    .getResponseBody());
            response.setResponseBody(json);
        } catch (JSONException e) {
            // Ignore
        }
        return response;
    }

    public static RESTResponse deleteJSON(String targetURL, String urlParameters)
            throws ParseException, IOException {

        RESTResponse response = REST.delete(targetURL, urlParameters);

        Log.d(TAG, "deleteJSON response: " + response);

        // Same best-effort parse as putJSON; an empty body from a delete with no entity stays the
        // String "".
        try {
            JSONObject json = new JSONObject((String) response
                    .getResponseBody());
            response.setResponseBody(json);
        } catch (JSONException e) {
            // Ignore
        }
        return response;

    }

    public static RESTResponse postJSON(String targetURL, String urlParameters)
            throws IOException, JSONException {

        RESTResponse response = REST.post(targetURL, urlParameters);

        Log.d(TAG, "postJSON response: " + response);

        try {
            // The cast relies on post having stored the body as a String.
            JSONObject json = new JSONObject((String) response
                    .getResponseBody());
            response.setResponseBody(json);
        } catch (JSONException e) {
            // Ignore
        }
        return response;
    }

    private static StringEntity makeStringEntityUTF8(String str)
            throws UnsupportedEncodingException {
        // force utf8 on request body too
        return new StringEntity(str, "UTF-8");
    }

    public static RESTResponse post(String targetURL, String urlParameters)
            throws ParseException, IOException {

        HttpPost httpPost = new HttpPost(targetURL);
        Log.d(TAG, "post to: " + targetURL);
        // urlParameters goes into the request body, not the URL, so it must already be JSON text,
        // for example {"name":"x"}.
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept", "application/json");

        StringEntity se = makeStringEntityUTF8(urlParameters);
        httpPost.setEntity(se);

        setConnectionTimeout();

        HttpResponse response = httpClient.execute(httpPost);

        // Reading the entity to the end consumes its stream, which lets the pooled connection be
        // reused.
        String responseBody = EntityUtils.toString(response.getEntity());
        return new RESTResponse(response, responseBody);
    }

    public static RESTResponse put(String targetURL, String urlParameters)
            throws ParseException, IOException {

        // Built exactly like post except for the method; the local named httpPost holds an
        // HttpPut.
        HttpPut httpPost = new HttpPut(targetURL);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept", "application/json");

        Log.d(TAG, "put to: " + targetURL);

        StringEntity se = makeStringEntityUTF8(urlParameters);
        httpPost.setEntity(se);

        setConnectionTimeout();

        HttpResponse httpResponse = httpClient.execute(httpPost);

        String responseBody = EntityUtils.toString(httpResponse.getEntity());
        return new RESTResponse(httpResponse, responseBody);

    }

    /**
     * Both limits are 5000 ms. The connection timeout bounds opening the connection, and the
     * socket timeout bounds each wait for data, so a silent server raises an IOException after
     * about 5 s instead of blocking.
     */
    private static void setConnectionTimeout() {
        HttpConnectionParams.setConnectionTimeout(
                httpClient.getParams(), 5000);
        HttpConnectionParams.setSoTimeout(
                httpClient.getParams(), 5000);
    }

}
