/*
 * Wraps the customer-group endpoints of a REST service in asynchronous calls. Each public method
 * builds a URL from the stored auth token, starts a GET, POST or PUT task, and turns the JSON
 * reply into models or status strings for the caller's RESTListener. No method returns a result
 * directly: onSuccess receives a CustomerGroup, a list or a fixed success text, and onError
 * receives a message. Failures fall into two groups. Transport errors produce the
 * server-connection message, and JSON errors while building a request or reading a reply produce
 * the data-parsing message. The context and token are set once in the constructor and shared by
 * every call.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerGroup;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerGroupNet {
	Context context = null;
	/**
	 * Appended raw as the AuthToken query parameter of every URL; if it is null, string
	 * concatenation puts the literal text "null" there.
	 */
	String token = null;
	String TAG;

	public CustomerGroupNet(Context _context, String _token) {
		token = _token;
		context = _context;
		// Built from the context's toString(), so log lines show which context instance issued the
		// call.
		TAG = context + "->CustomerGroupNet";
	}


	
	/**
	 * Requests the customer_groups/new resource and hands the parsed CustomerGroup to onSuccess;
	 * the reply is read as a bare object, not wrapped in a Message.
	 */
	public void New(final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups/new?AuthToken=" + token;
		// A GET carries no payload, so an empty body string is passed.
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				
				try {
					Log.i(TAG, "New()->success-response:" + response.toString());
					// Throws JSONException if the reply text is not a JSON object, which leads to
					// the parse-error branch below.
					JSONObject json = new JSONObject(response.toString());
					
					CustomerGroup customerGroup = new CustomerGroup();
					customerGroup.setModel(json);
					
					Log.i(TAG, "New()->success-response->model:" + customerGroup.toString());
					listener.onSuccess(customerGroup);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "New()->JSONerror:" + e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}				
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "New()->Error:" + response.toString());
				// The task's own error detail is only logged; the listener always gets the same
				// connection-failure text.
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}
	
	/**
	 * Creates a group: the model's JSON is wrapped as {"customer_group": {...}} and POSTed to the
	 * collection URL.
	 */
	public void insert(CustomerGroup customerGroup, final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups?AuthToken=" + token;
		JSONObject jsono = null;
		try {
			JSONObject jsonObject = customerGroup.toJSON();
			
			jsono = new JSONObject();
			jsono.put("customer_group", jsonObject);
			
			String jsonString =  jsono.toString();
			Log.i(TAG, "insert()->request-json:" + jsonString);
			new HttpJSONPostTask(context, url, jsonString, new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "insert()->success-response:"+response.toString());
						JSONObject json = new JSONObject(response.toString());
						
						Message message = new Message();
						message.setModel(json);
						
						Log.i(TAG, "insert()->success-response-model:"+message.toString());
						// An error code of 0 means success. Any other value forwards the server's
						// own message text to onError, whereas update and delete replace it with
						// fixed text.
						switch (message.error) {
						case 0:
							// on success the message text carries the created group as JSON
							CustomerGroup c = new CustomerGroup();
							// If the success message text is not valid JSON, this throws and the
							// caller gets the parse-error message instead of a group.
							c.setModel(new JSONObject(message.message));
							
							listener.onSuccess(c);
							break;
						default:
							listener.onError(message.message);
							break;
						
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "insert()->resonse-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "insert()->Error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insert()->request-JSONError:"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

		
	}
	
	/**
	 * Because the id is cleared, the caller's CustomerGroup object no longer holds its id after
	 * this call.
	 */
	public void update(String id,CustomerGroup customerGroup,final RESTListener listener){
		// the id goes in the URL, not in the request body
		customerGroup.id = null;
		String url = "https://www.crm-service.example/api/v3/customer_groups/" + id + "?AuthToken=" + token;
		try {
			JSONObject jsonObject = customerGroup.toJSON();
			
			JSONObject jsono = new JSONObject();
			jsono.put("customer_group", jsonObject);
			
			String json = jsono.toString();
			Log.i(TAG, "update()->request-json:" + json);
			// Sent as a PUT to the group's own URL, with the same {"customer_group": ...} wrapper
			// that insert uses.
			new HttpJSONPutTask(context, url, json, new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "update()->success-response:"+response.toString());
						JSONObject json = new JSONObject(response.toString());
						
						Message message = new Message();
						message.setModel(json);
						
						Log.i(TAG, "update()->success-response-model:"+message.toString());
						switch (message.error) {
						case 0:
							// Only a fixed success text is delivered; the updated group is not
							// parsed from the reply.
							listener.onSuccess("修改成功");
							break;
						default:
							listener.onError("修改失败，请重新尝试");
							break;
						
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "update()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "update()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "update()->request-error"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

		
	}
	
	/**
	 * Removes a group through a POST task to the group's URL, with the id string itself as the
	 * request body; only a status text reaches the listener.
	 */
	public void delete(String id,final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups/" + id + "?AuthToken=" + token;
		new HttpJSONPostTask(context, url, id, new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "delete()->success-response:"+response.toString());
					JSONObject json = new JSONObject(response.toString());
					
					Message message = new Message();
					message.setModel(json);
					
					Log.i(TAG, "delete()->success-response-model:"+message.toString());
					// Same envelope check as update: 0 succeeds and any other code gives a fixed
					// failure text, so the server's message is discarded.
					switch (message.error) {
					case 0:
						listener.onSuccess("删除成功");
						break;
					default:
						listener.onError("删除失败，请重新尝试");
						break;
					
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "delete()->response-JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "delete()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}
	
	/**
	 * Fetches one group; the reply is parsed directly as a group object with no Message envelope,
	 * unlike insert.
	 */
	public void query(String id,final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups/" + id + "?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "query()->success-response:"+response.toString());
					JSONObject json = new JSONObject(response.toString());
					CustomerGroup cg = new CustomerGroup();
					cg.setModel(json);
					
					Log.i(TAG, "query()->success-response-model:"+cg.toString());
					listener.onSuccess(cg);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "query()->JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "query()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}
	
	/**
	 * Lists all groups. The reply must be a top-level JSON array; a JSON object here throws and
	 * produces the parse-error message.
	 */
	public void queryAllGroups(final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			
			@Override
			public void onSuccess(Object response) {
				try {
					ArrayList<CustomerGroup> cglist = new ArrayList<CustomerGroup>();
					
					JSONArray array = new JSONArray();
					array = new JSONArray(response.toString());
					
					Log.i(TAG, "queryAllGroups()->success-response-JSONList:"+array.toString());
		
					CustomerGroup customerGroup = null;
					JSONObject json = null;
					int s = array.length();
					// Elements are converted in order, so a reply of three objects yields a list
					// of three groups at the same positions. An empty array yields an empty list,
					// which is still passed to onSuccess.
					for(int i = 0;i<s;i++){
						customerGroup = new CustomerGroup();
						// getJSONObject throws if an element is not an object, and that discards
						// the whole list rather than skipping the element.
						json = array.getJSONObject(i);
						customerGroup.setModel(json);
						cglist.add(customerGroup);
		
						Log.i(TAG, "queryAllGroups()->success-response-JSONList("+i+"):"+customerGroup.toString());

					}
					Log.i(TAG, "queryAllGroups()->success-response-models:"+cglist.toString());
					
					listener.onSuccess(cglist);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "queryAllGroups()->response-JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryAllGroups()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}

	/**
	 * Lists the customers in group id from its /customers sub-resource, parsing each array element
	 * into a Customer in the same way queryAllGroups parses groups.
	 */
	public void queryAllCuostmersInGroup(String id,final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups/" + id + "/customers?AuthToken=" + token;
		new HttpJSONGetTask(context, url, "", new RESTListener() {
			
			@Override
			public void onSuccess(Object response) {
				try {
					ArrayList<Customer> cglist = new ArrayList<Customer>();
					
					JSONArray array = new JSONArray();
					array = new JSONArray(response.toString());
					
					Log.i(TAG, "queryAllCuostmersInGroup()->success-response-JSONList:"+array.toString());
		
					Customer customer = null;
					JSONObject json = null;
					int s = array.length();
					for(int i = 0;i<s;i++){
						customer = new Customer();
						json = array.getJSONObject(i);
						customer.setModel(json);
						cglist.add(customer);
		
						Log.i(TAG, "queryAllCuostmersInGroup()->success-response-JSONList("+i+"):"+customer.toString());

					}
					Log.i(TAG, "queryAllCuostmersInGroup()->success-response-models:"+cglist.toString());
					
					listener.onSuccess(cglist);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "queryAllCuostmersInGroup()->response-JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryAllCuostmersInGroup()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		}).execute();
	}
	
	/**
	 * Adds customers to group groupId via PUT to /customers/add. Unlike insert and update, the
	 * model's JSON is sent as is, without a "customer_group" wrapper.
	 */
	public void addCustomers(String groupId,CustomerGroup customerGroup,final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups/" + groupId + "/customers/add?AuthToken=" + token;
		try {
			JSONObject jsono = customerGroup.toJSON();

			String json = jsono.toString();
			Log.i(TAG, "addCustomers()->request-json:" + json);
			new HttpJSONPutTask(context, url, json, new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "addCustomers()->success-response:"+response.toString());
						
						Message message = new Message();
						message.setModel(new JSONObject(response.toString()));
						
						// A nonzero error code gives a fixed upload-failure text; the server's
						// message is not passed on.
						if(message.error == 0){
							listener.onSuccess("添加成功");
						}else{
							listener.onError("上传失败，请重新尝试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onError("数据解析失败，请重新尝试");
					}
					
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "addCustomers()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "addCustomers()->request-error"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

	}
	
	/**
	 * Removes customers from group groupId, mirroring addCustomers but targeting /customers/delete
	 * with the same unwrapped body and PUT method.
	 */
	public void deleteCustomers(String groupId,CustomerGroup customerGroup,final RESTListener listener){
		String url = "https://www.crm-service.example/api/v3/customer_groups/" + groupId + "/customers/delete?AuthToken=" + token;
		try {
			JSONObject jsono = customerGroup.toJSON();

			String json = jsono.toString();
			Log.i(TAG, "deleteCustomers()->request-json:" + json);
			new HttpJSONPutTask(context, url, json, new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "deleteCustomers()->success-response:"+response.toString());
						
						Message message = new Message();
						message.setModel(new JSONObject(response.toString()));
						
						// As in addCustomers, only code 0 counts as success, and any other code
						// maps to a fixed deletion-failure text.
						if(message.error == 0){
							listener.onSuccess("删除成功");
						}else{
							listener.onError("删除失败，请重新尝试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onError("数据解析失败，请重新尝试");
					}
					
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "deleteCustomers()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "deleteCustomers()->request-error"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
}
