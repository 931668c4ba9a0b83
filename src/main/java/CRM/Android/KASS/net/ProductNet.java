/*
 * Wraps the CRM server's custom-product and brand REST endpoints for person, organization and
 * brand data. Each method builds an HTTPS URL, appends the stored token as the AuthToken query
 * parameter and starts an HTTP task (GET, POST or PUT) with its own RESTListener. When the task
 * reports back, the response is parsed into Product objects or a Message envelope and passed to
 * the caller's listener. The context and token set by the two-argument constructor are shared by
 * every call. Transport failures and JSON parse failures each reach the caller as one fixed
 * message, and the raw response is only logged.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.Product;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductNet {
	Context context = null;
	private List<Product> productList;
	String token = null;
	String TAG = context + "->ProductNet";
	private String productTotal;
	private String page = "0";

	public ProductNet() {
		super();

	}

	/**
	 * Stores the context and token that every request method uses; the token is joined into each
	 * URL as is, with no encoding.
	 */
	public ProductNet(Context _context, String _token) {
		this();
		token = _token;
		context = _context;
	}

	/**
	 * Expects the response body to be a top-level JSON array and turns each element into a Product
	 * through setModel. An empty array gives an empty list. If any element is not an object,
	 * getJSONObject throws, the partly built list is dropped and the caller gets the parse-failure
	 * message.
	 */
	public void queryOrganizationList(final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/organization?AuthToken="
				+ this.token;
		// The empty string is the request body argument, which a GET has no use for.
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				Log.i(TAG, "queryOrganizationList()->success-response:"
						+ response.toString());
				try {
					JSONArray jsonArray = new JSONArray(response.toString());
					List<Product> products = new ArrayList<Product>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Product product = new Product();
						product.setModel(json);
						products.add(product);
					}
					// The listener receives a List of Product as a plain Object, so callers must
					// cast it back to a list.
					listener.onSuccess(products);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "queryOrganizationList()->JSONerror:"
							+ e.toString());
					// This fixed message means the reply arrived but could not be parsed; the
					// connection-failure message in onError covers a request that failed in the
					// task itself.
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryOrganizationList()->Error:"
						+ response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}

	/**
	 * Same array-to-list flow as queryOrganizationList, but against the person collection path.
	 */
	public void queryPersonList(final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/person?AuthToken="
				+ this.token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				Log.i(TAG, "queryPersonList()->success-response:"
						+ response.toString());
				try {
					JSONArray jsonArray = new JSONArray(response.toString());
					List<Product> products = new ArrayList<Product>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Product product = new Product();
						product.setModel(json);
						products.add(product);
					}
					listener.onSuccess(products);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "queryPersonList()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryPersonList()->Error:" + response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}

	/**
	 * Same array-to-list flow again, against the brands collection path under custom_products.
	 */
	public void queryBrandsList(final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/brands?AuthToken="
				+ this.token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				Log.i(TAG, "queryBrandsList()->success-response:"
						+ response.toString());
				try {
					JSONArray jsonArray = new JSONArray(response.toString());
					List<Product> products = new ArrayList<Product>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						Product product = new Product();
						product.setModel(json);
						products.add(product);
					}
					listener.onSuccess(products);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "queryBrandsList()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryBrandsList()->Error:" + response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}

	/**
	 * Fetches one organization record by id; for example, id "12" gives the path
	 * custom_products/organization/12 followed by the AuthToken query. The id goes into the path
	 * without escaping.
	 */
	public void queryOrganization(final String id, final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/organization/"
				+ id + "?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "query()->success-response:"
							+ response.toString());
					// Parses the body as a single JSON object; a top-level array here throws and
					// is reported as a parse failure.
					JSONObject json = new JSONObject(response.toString());
					Product product = new Product();
					product.setModel(json);
					listener.onSuccess(product);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "query()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "query()->Error:" + response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}

	/**
	 * Requests brands/{id}/brand and, like the other single-record lookups, parses the reply as
	 * one JSON object and returns one Product, not a list.
	 */
	public void queryproductsofbrand(final String id, final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/brands/"
				+ id + "/brand?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "query()->success-response:"
							+ response.toString());
					JSONObject json = new JSONObject(response.toString());
					Product product = new Product();
					product.setModel(json);
					listener.onSuccess(product);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "query()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "query()->Error:" + response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}
	/**
	 * Same single-object flow as queryproductsofbrand, but the path ends at brands/{id} with no
	 * extra segment.
	 */
	public void queryaproductofbrand(final String id, final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/brands/"
				+ id + "?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "query()->success-response:"
							+ response.toString());
					JSONObject json = new JSONObject(response.toString());
					Product product = new Product();
					product.setModel(json);
					listener.onSuccess(product);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "query()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "query()->Error:" + response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}
	/**
	 * The id is only read while the URL is built, before the anonymous listener exists, so it does
	 * not need to be final.
	 */
	public void queryPerson(String id, final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/person/"
				+ id + "?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "query()->success-response:"
							+ response.toString());
					JSONObject json = new JSONObject(response.toString());
					Product product = new Product();
					product.setModel(json);
					listener.onSuccess(product);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "query()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "query()->Error:" + response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}

	/**
	 * Creates a person product. The product's JSON is nested under a "custom_product" key and
	 * POSTed. The reply is a Message envelope that is checked before anything is treated as a
	 * success.
	 */
	public void insertPersonProduct(Product product, final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/person?AuthToken="
				+ token;
		JSONObject jsonObject = new JSONObject();
		try {
			// The empty object assigned above is replaced here, so only the result of toJSON is
			// sent.
			jsonObject = product.toJSON();
			JSONObject jsono = new JSONObject();
			jsono.put("custom_product", jsonObject);
			Log.i(TAG, "insert()->request-json:" + jsono.toString());
			new HttpJSONPostTask(context, url, jsono.toString(),
					new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							try {
								Log.i(TAG,
										"insertOrderCustomProducts()->success-response:"
												+ response.toString());
								JSONObject jsonObject = new JSONObject(
										response.toString());
								Message message = new Message();
								message.setModel(jsonObject);
								// An error value of 0 marks success. In that case the message text
								// is itself a JSON string, and it is parsed a second time into the
								// returned Product.
								if (message.error == 0) {
									// on success the message carries the created product as JSON
									Product product = new Product();
									// If the success message is not valid JSON, this throws and
									// the caller gets the parse-failure message, even though the
									// server reported success.
									product.setModel(new JSONObject(message.message));
									listener.onSuccess(product);
								} else
									listener.onError(message.message);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.i(TAG,
										"insertOrderCustomProducts()->resonse-JSONerror:"
												+ e.toString());
								listener.onError("数据解析失败，请重新尝试");
							}
						}

						@Override
						public void onError(Object response) {
							Log.i(TAG, "insertOrderCustomProducts()->Error:"
									+ response.toString());
							listener.onError("服务器连接失败，请稍后尝试");
						}
					}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insertOrderCustomProducts()->resonse-JSONerror:"
					+ e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

	}

	/**
	 * Sends the same "custom_product" wrapper as insertPersonProduct, but as a PUT to the record's
	 * own path.
	 */
	public void updatePersonProduct(String id, Product product,
			final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/person/"
				+ id + "?AuthToken=" + token;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = product.toJSON();
			JSONObject jsono = new JSONObject();
			jsono.put("custom_product", jsonObject);
			Log.i(TAG, "insert()->request-json:" + jsono.toString());
			new HttpJSONPutTask(context, url, jsono.toString(),
					new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							try {
								Log.i(TAG,
										"insertOrderCustomProducts()->success-response:"
												+ response.toString());
								JSONObject jsonObject = new JSONObject(
										response.toString());
								Message message = new Message();
								message.setModel(jsonObject);
								// Unlike the insert, a successful update hands back the message
								// text as a String, not a parsed Product.
								if (message.error == 0)
									listener.onSuccess(message.message);
								else
									listener.onError(message.message);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.i(TAG,
										"insertOrderCustomProducts()->resonse-JSONerror:"
												+ e.toString());
								listener.onError("数据解析失败，请重新尝试");
							}
						}

						@Override
						public void onError(Object response) {
							Log.i(TAG, "insertOrderCustomProducts()->Error:"
									+ response.toString());
							listener.onError("服务器连接失败，请稍后尝试");
						}
					}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insertOrderCustomProducts()->resonse-JSONerror:"
					+ e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}

	/**
	 * Deletes through a POST to a dedicated delete path, not through an HTTP DELETE. The reply
	 * goes through the same Message envelope check.
	 */
	public void deletePersonProduct(String id, final RESTListener listener) {
		String url = "https://www.crm-api.example/api/v4/custom_products/person/delete/"
				+ id + "?AuthToken=" + token;
		// The request body is the raw id string, not JSON; the id also appears in the URL path.
		new HttpJSONPostTask(context, url, id, new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "deletePersonProduct()->success-response:"
							+ response.toString());
					JSONObject jsonObject = new JSONObject(response.toString());
					Message message = new Message();
					message.setModel(jsonObject);
					// An error value of 0 passes the server's message string to onSuccess; any
					// other value passes it to onError.
					if (message.error == 0)
						listener.onSuccess(message.message);
					else
						listener.onError(message.message);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "deletePersonProduct()->resonse-JSONerror:"
							+ e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG, "deletePersonProduct()->Error:"
						+ response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}

}
