/*
 * Client for the order REST service, used by Android screens through RESTListener callbacks. Each
 * public call builds an order URL with the token appended, serializes Order or OrderProduct models
 * to JSON where needed, and hands the request to a GET, POST or PUT task. The task's listener
 * parses the reply into models and forwards a result or a fixed error text to the caller's
 * listener. Single-record and custom-product calls pass their result straight to onSuccess. The
 * list, notes and tasks queries store their results in fields and report only "success", so
 * callers read those fields through the getters inside onSuccess. Those three queries share the
 * page field.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.OrderProduct;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNet {
	public OrderNet(){
	}
	/**
	 * The only constructor that sets token and page. The token is appended to the query string of
	 * every URL built in this class.
	 */
	public OrderNet(Context c,String _token){
		this();
		token=_token;
		context=c;
		page="0";
	}
	/**
	 * Leaves token null, so Java string concatenation writes the text null after AuthToken= in
	 * every URL built by this instance.
	 */
	public OrderNet(Context c){
		this();
		context=c;
	}
	/**
	 * Per instance, so each OrderNet uses the context it was constructed with.
	 */
	Context context;
	/**
	 * Copied into each request URL when the URL is built, so changing it affects only calls made
	 * afterwards.
	 */
	String token=null;
	String TAG=context+"->OrderNet";
	/**
	 * Fetches a new-order template with GET and parses the whole response body as one Order, with
	 * no wrapping key, before passing it to listener.onSuccess.
	 */
	public void New(final RESTListener listener) {
		String url="https://api.crm.example/api/v3/orders/new?AuthToken="+token;
		// A GET sends no body here, so an empty string is passed as the payload.
		HttpJSONGetTask task=new HttpJSONGetTask(context, url, "",new RESTListener() {
			public void onSuccess(Object message) {
				try {
					Log.i(TAG,"New()->success-response:"+message.toString());
					JSONObject jsonObject=new JSONObject(message.toString());
					Order order=new Order();
					order.setModel(jsonObject);
					Log.i(TAG,"New()->success-response->model:"+order.toString());
					listener.onSuccess(order);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG,"New()->JSONerror:"+e.toString());
					// The caller receives only the generic parse-failure text; the exception
					// detail goes to the log.
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			public void onError(Object response){
				Log.i(TAG,"New()->Error:"+response.toString());
				// Whatever the task reports on failure is logged, and the caller gets the fixed
				// server-connection text instead.
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		// The method has no return value; the outcome reaches the caller only through listener.
		task.execute();
	}
	/**
	 * Creates an order with POST. The request wraps the order JSON under the key "order", and the
	 * response is expected to carry the saved order under "message".
	 */
	public void insert(final Order order,final RESTListener listener){
		String url="https://api.crm.example/api/v3/orders?AuthToken="+token;
		String jsonString;
		try {
			JSONObject jsonObject=order.toJSON();
			JSONObject jsono=new JSONObject();
			// For example, if toJSON gives {"name":"A"}, the request body becomes
			// {"order":{"name":"A"}}.
			jsono.put("order", jsonObject);
			jsonString=jsono.toString();
			Log.i(TAG,"insert()->request-json:"+jsonString);
			HttpJSONPostTask task=new HttpJSONPostTask(context, url, jsonString, new RESTListener() {
				public void onSuccess(Object message) {
					try {
						Log.i(TAG,"New()->success-response:"+message.toString());
						JSONObject jsonObject=new JSONObject(message.toString());
						// The saved record is read from the "message" member of the reply, not
						// from the top level as in New().
						jsonObject=(JSONObject)jsonObject.get("message");
						Order order=new Order();
						order.setModel(jsonObject);
						Log.i(TAG,"New()->success-response->model:"+order.toString());
						listener.onSuccess(order);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"insert()->resonse-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object response){
					Log.i(TAG,"insert()->Error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG,"insert()->request-JSONError:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
		return;
	}
	/**
	 * Changes the caller's Order in place by clearing id, down and up before it is serialized. The
	 * record is identified only by the id in the URL path, and the server answers with a status
	 * Message rather than the order.
	 */
	public void update(String id, final Order order,final RESTListener listener){
		order.setId(null);//修改时不要修改id
		order.setDown(null);
		order.setUp(null);
		String url="https://api.crm.example/api/v3/orders/"+id+"?AuthToken="+token;
		String json;
		try {
			JSONObject jsonObject=order.toJSON();
			JSONObject jsono=new JSONObject();
			jsono.put("order", jsonObject);
			json=jsono.toString();
			Log.i(TAG,"update()->request-json:"+json);
			HttpJSONPutTask task=new HttpJSONPutTask(context, url, json, new RESTListener() {
				public void onSuccess(Object message) {
					try {
						Log.i(TAG,"update()->success-response:"+message.toString());
						JSONObject jsonObject=new JSONObject(message.toString());
						Message message1=new Message();
						message1.setModel(jsonObject);
						Log.i(TAG,"update()->success-response-model:"+message1.toString());
						// Message.error selects the outcome. With 0 the caller gets the fixed text
						// meaning modified successfully; with any other value the server's own
						// message goes to onError.
						switch (message1.error) {
						case 0:
							listener.onSuccess("修改成功");
							break;

						default:
							listener.onError(message1.message);;
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"update()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object response){
					Log.i(TAG,"update()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG,"update()->request-error"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
		return ;
	}
	/**
	 * Like update() but against the v4 path. The reply is parsed twice: first as a Message to
	 * check the error code, then as an envelope holding the order, its up and down arrays, and the
	 * task and note counts.
	 */
	public void update_v4(String id, final Order order,final RESTListener listener){
		order.setId(null);//修改时不要修改id
		order.setDown(null);
		order.setUp(null);
		String url="https://api.crm.example/api/v4/orders/"+id+"?AuthToken="+token;
		// log without the auth token
		Log.i(TAG,"update_v4()->request-url:"+url.substring(0, url.indexOf('?')));
		String json;
		try {
			JSONObject jsonObject=order.toJSON();
			JSONObject jsono=new JSONObject();
			jsono.put("order", jsonObject);
			json=jsono.toString();
			Log.i(TAG,"update_v4()->request-json:"+json);
			HttpJSONPutTask task=new HttpJSONPutTask(context, url, json, new RESTListener() {
				public void onSuccess(Object message) {
					try {
						Message message1=new Message();
						message1.setModel(new JSONObject(message.toString()));
						// Only error 0 builds the Order. A missing "up", "down", "tasks_count",
						// "notes_count" or "order" key throws JSONException, which the caller
						// receives as the parse-failure text.
						if(message1.error==0){
							Log.i(TAG,"update_v4()->success-response:"+message.toString());
							JSONObject jsonObject=new JSONObject(message.toString());
							JSONArray upjson=jsonObject.getJSONArray("up");	
							JSONArray downjson=jsonObject.getJSONArray("down");	
							String tasksCount=jsonObject.getString("tasks_count");
							String notesCount=jsonObject.getString("notes_count");
							JSONObject jsonContact = (JSONObject)jsonObject.get("order");
							Order cg=new Order();
							cg.setModel(jsonContact);
							cg.setUpModel(upjson);
							cg.setDownModel(downjson);
							cg.setTasks_count(tasksCount);
							cg.setNotes_count(notesCount);
							Log.i(TAG,"update_v4()->success-response-model:"+cg.toString());
							listener.onSuccess(cg);		
						}else{
							listener.onError(message1.message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"update_v4()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object response){
					Log.i(TAG,"update_v4()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG,"update_v4()->request-error"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
		return ;
	}
	/**
	 * Deletes an order by POSTing to the order's path with the id itself as the body. A Message
	 * error code of 0 yields the fixed text meaning deleted successfully; any other code passes
	 * the server's message to onError.
	 */
	public void delete(String id,final RESTListener listener){
		String url="https://api.crm.example/api/v3/orders/"+id+"?AuthToken="+token;
		HttpJSONPostTask task=new HttpJSONPostTask(context, url, id, new RESTListener() {
			public void onSuccess(Object message) {
				try {
					Log.i(TAG,"delete()->success-response:"+message.toString());
					JSONObject jsonObject=new JSONObject(message.toString());
					Message message1=new Message();
					message1.setModel(jsonObject);
					Log.i(TAG,"delete()->success-response-model:"+message1.toString());
					switch (message1.error) {
					case 0:
						listener.onSuccess("删除成功");
						break;

					default:
						listener.onError(message1.message);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG,"delete()->response-JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			public void onError(Object response){
				Log.i(TAG,"delete()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		task.execute();
		return;
	}
	/**
	 * Loads one order from the v3 path. The reply must contain "up" and "down" arrays and an
	 * "order" object; these are combined into one Order for onSuccess.
	 */
	public void query(String id,final RESTListener listener){
		String url="https://api.crm.example/api/v3/orders/"+id+"?AuthToken="+token;
		HttpJSONGetTask task=new HttpJSONGetTask(context, url, "",new RESTListener() {
			public void onSuccess(Object message) {
				try {
					Log.i(TAG,"query()->success-response:"+message.toString());
					JSONObject jsonObject=new JSONObject(message.toString());
					// getJSONArray throws when the key is absent or not an array, so a reply
					// without up or down ends in the parse-failure text.
					JSONArray upjson=jsonObject.getJSONArray("up");	
					JSONArray downjson=jsonObject.getJSONArray("down");	
					JSONObject jsonContact = (JSONObject)jsonObject.get("order");
					Order cg=new Order();
					cg.setModel(jsonContact);
					cg.setUpModel(upjson);
					cg.setDownModel(downjson);
					Log.i(TAG,"query()->success-response-model:"+cg.toString());
					listener.onSuccess(cg);		
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG,"query()->JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			public void onError(Object response){
				Log.i(TAG,"query()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		task.execute();
		return;
	}
	/**
	 * v4 version of query(): it also copies "tasks_count" and "notes_count", read as strings, into
	 * the Order. Its log lines reuse the query() label.
	 */
	public void query_V4(String id,final RESTListener listener){
		String url="https://api.crm.example/api/v4/orders/"+id+"?AuthToken="+token;
		HttpJSONGetTask task=new HttpJSONGetTask(context, url, "",new RESTListener() {
			public void onSuccess(Object message) {
				try {
					Log.i(TAG,"query()->success-response:"+message.toString());
					JSONObject jsonObject=new JSONObject(message.toString());
					JSONArray upjson=jsonObject.getJSONArray("up");	
					JSONArray downjson=jsonObject.getJSONArray("down");	
					String tasksCount=jsonObject.getString("tasks_count");
					String notesCount=jsonObject.getString("notes_count");
					JSONObject jsonContact = (JSONObject)jsonObject.get("order");
					Order cg=new Order();
					cg.setModel(jsonContact);
					cg.setUpModel(upjson);
					cg.setDownModel(downjson);
					cg.setTasks_count(tasksCount);
					cg.setNotes_count(notesCount);
					Log.i(TAG,"query()->success-response-model:"+cg.toString());
					listener.onSuccess(cg);		
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG,"query()->JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			public void onError(Object response){
				Log.i(TAG,"query()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		task.execute();
		return;
	}
	/**
	 * Same as queryList with no end_id, so the request body carries only the page.
	 */
	public void queryList(RESTListener listener){
		queryList(null, listener);
	}
	/**
	 * Results of the last successful list query. Each is null until the first successful callback
	 * and is overwritten by the next one.
	 */
	private List<Order> orderList;
	private String orderTotal;
	private String orderMonthCount;
	private String orderCount;
	/**
	 * Cursor shared by queryList, queryList_V4, queryNotes and queryTasks, so one instance running
	 * several of these reads the same value.
	 */
	private String page="0";
	/**
	 * Lists orders from the v3 path. The page and an optional end_id are sent as a JSON body on
	 * the GET, and the parsed orders and counts are stored in fields rather than passed to the
	 * listener.
	 */
	public void queryList(String end_id,final RESTListener listener){
		// parseInt runs outside the try, so a non-numeric page set through setPage throws
		// NumberFormatException straight to the caller instead of reaching onError.
		int pageNumber=Integer.parseInt(page);
		page=Integer.toString(pageNumber++);
		JSONObject jsonObject=new JSONObject();
		try {
			// For page "0" and end_id "42" the body is {"page":"0","end_id":"42"}; with a null
			// end_id the key is left out.
			jsonObject.put("page", page);
			if(end_id!=null) jsonObject.put("end_id", end_id);
			String url="https://api.crm.example/api/v3/orders?AuthToken="+token;
			HttpJSONGetTask task=new HttpJSONGetTask(context, url,jsonObject.toString(), new RESTListener() {
				public void onSuccess(Object message) {
					try {
						// The list is replaced before parsing starts. If an element fails to
						// parse, orderList keeps only the orders added before the failure, while
						// the counts may already be updated.
						orderList=new ArrayList<Order>();
						JSONObject jsono=new JSONObject(message.toString());
						orderTotal=jsono.getString("total");
						orderCount=jsono.getString("count");
						orderMonthCount=jsono.getString("month_count");
						Log.i(TAG,"queryList()->success-response:"+jsono.toString());
						// "list" is turned back into text and parsed again as a JSONArray, so a
						// non-array value throws and the caller gets the parse-failure text.
						JSONArray jsonArray =new JSONArray(jsono.get("list").toString());
						Log.i(TAG,"queryList()->success-response-JSONList:"+jsonArray.toString());
						for(int i=0,length=jsonArray.length();i<length;++i){
							Order order=new Order();
							JSONObject jsonMes=jsonArray.getJSONObject(i);
							order.setModel(jsonMes);
							orderList.add(order);
							Log.i(TAG,"queryList()->success-response-JSONList("+i+"):"+order.toString());
						}
						Log.i(TAG,"queryList()->success-response-models:"+orderList.toString());
						// The listener gets only a marker string; the data must be read through
						// getOrderList and the count getters.
						listener.onSuccess("success");		
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"queryList()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object response){
					Log.i(TAG,"queryList()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG,"queryList()->response-JSONerror:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	public void queryList_V4(RESTListener listener){
		queryList_V4(null, listener);
	}
	/**
	 * Same flow as queryList on the v4 path, except that "total" is not read. After this call
	 * orderTotal still holds whatever an earlier v3 call or setOrderTotal left there.
	 */
	public void queryList_V4(String end_id,final RESTListener listener){
		int pageNumber=Integer.parseInt(page);
		page=Integer.toString(pageNumber++);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("page", page);
			if(end_id!=null) jsonObject.put("end_id", end_id);
			String url="https://api.crm.example/api/v4/orders?AuthToken="+token;
			HttpJSONGetTask task=new HttpJSONGetTask(context, url,jsonObject.toString(), new RESTListener() {
				public void onSuccess(Object message) {
					try {
						orderList=new ArrayList<Order>();
						JSONObject jsono=new JSONObject(message.toString());
						orderCount=jsono.getString("count");
						orderMonthCount=jsono.getString("month_count");
						Log.i(TAG,"queryList()->success-response:"+jsono.toString());
						JSONArray jsonArray =new JSONArray(jsono.get("list").toString());
						Log.i(TAG,"queryList()->success-response-JSONList:"+jsonArray.toString());
						for(int i=0,length=jsonArray.length();i<length;++i){
							Order order=new Order();
							JSONObject jsonMes=jsonArray.getJSONObject(i);
							order.setModel(jsonMes);
							orderList.add(order);
							Log.i(TAG,"queryList()->success-response-JSONList("+i+"):"+order.toString());
						}
						Log.i(TAG,"queryList()->success-response-models:"+orderList.toString());
						listener.onSuccess("success");		
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"queryList()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object response){
					Log.i(TAG,"queryList()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG,"queryList()->response-JSONerror:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	/**
	 * Returns the field itself, so the list is shared with later callbacks, which replace it with
	 * a new list rather than changing it.
	 */
	public List<Order> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}
	public String getOrderTotal() {
		return orderTotal;
	}
	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}
	public String getOrderMonthCount() {
		return orderMonthCount;
	}
	public void setOrderMonthCount(String orderMonthCount) {
		this.orderMonthCount = orderMonthCount;
	}
	public String getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	/**
	 * Gives callers access to the shared cursor, for example setPage("0") before starting a new
	 * listing.
	 */
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	/**
	 * Filled by queryNotes; null until its first successful reply.
	 */
	private List<Note> notes;
	public void queryNotes(String orderId,RESTListener listener){
		queryNotes(orderId,null, listener);
	}
	/**
	 * Pages through an order's notes using the shared page cursor. Unlike the order lists, the
	 * reply body is a bare JSON array of notes with no count fields.
	 */
	public void queryNotes(String orderId,String end_id,final RESTListener listener){
		int pageNumber=Integer.parseInt(page);
		page=Integer.toString(pageNumber++);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("page", page);
			if(end_id!=null) jsonObject.put("end_id", end_id);
			String url="https://api.crm.example/api/v4/orders/"+orderId+"/notes?AuthToken="+token;
			HttpJSONGetTask task=new HttpJSONGetTask(context, url,jsonObject.toString(), new RESTListener() {
				public void onSuccess(Object message) {
					try {
						notes=new ArrayList<Note>();
						// The whole response must be a JSON array; an object reply throws and the
						// caller gets the parse-failure text.
						JSONArray jsonArray =new JSONArray(message.toString());
						Log.i(TAG,"queryList()->success-response-JSONList:"+jsonArray.toString());
						for(int i=0,length=jsonArray.length();i<length;++i){
							Note note=new Note();
							JSONObject jsonMes=jsonArray.getJSONObject(i);
							note.setModel(jsonMes);
							notes.add(note);
							Log.i(TAG,"queryList()->success-response-JSONList("+i+"):"+note.toString());
						}
						Log.i(TAG,"queryList()->success-response-models:"+notes.toString());
						listener.onSuccess("success");		
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"queryList()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object response){
					Log.i(TAG,"queryList()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG,"queryList()->response-JSONerror:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	/**
	 * Filled by queryTasks; null until its first successful reply.
	 */
	private List<Task> tasks;
	public void queryTasks(String orderId,RESTListener listener){
		queryTasks(orderId,null, listener);
	}
	/**
	 * Same pattern as queryNotes against the tasks path. Each array element becomes a Task stored
	 * in tasks, and the listener receives only "success".
	 */
	public void queryTasks(String orderId,String end_id,final RESTListener listener){
		int pageNumber=Integer.parseInt(page);
		page=Integer.toString(pageNumber++);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("page", page);
			if(end_id!=null) jsonObject.put("end_id", end_id);
			String url="https://api.crm.example/api/v4/orders/"+orderId+"/tasks?AuthToken="+token;
			HttpJSONGetTask task=new HttpJSONGetTask(context, url,jsonObject.toString(), new RESTListener() {
				public void onSuccess(Object message) {
					try {
						// The name taskModel keeps the model apart from the HTTP task variable
						// declared in the enclosing method.
						tasks=new ArrayList<Task>();
						JSONArray jsonArray =new JSONArray(message.toString());
						Log.i(TAG,"queryList()->success-response-JSONList:"+jsonArray.toString());
						for(int i=0,length=jsonArray.length();i<length;++i){
							Task taskModel=new Task();
							JSONObject jsonMes=jsonArray.getJSONObject(i);
							taskModel.setModel(jsonMes);
							tasks.add(taskModel);
							Log.i(TAG,"queryList()->success-response-JSONList("+i+"):"+taskModel.toString());
						}
						Log.i(TAG,"queryList()->success-response-models:"+tasks.toString());
						listener.onSuccess("success");		
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"queryList()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object response){
					Log.i(TAG,"queryList()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG,"queryList()->response-JSONerror:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	/**
	 * As with getOrderList, this returns the field that the next successful queryNotes replaces.
	 */
	public List<Note> getNotes() {
		return notes;
	}
	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}
	public List<Task> getTasks() {
		return tasks;
	}
	public void setTasks(List<Task> tasks) {
		this.tasks = tasks;
	}
	//获取订单中的自定义产品
	public void queryOrderCustomProducts(String id,final RESTListener listener){
		// The reply is a bare array of products. Unlike the list queries, the built
		// List<OrderProduct> goes directly to listener.onSuccess and is not stored in a field.
		String url="https://api.crm.example/api/v4/orders/"+id+"/order_custom_products?AuthToken="+token;
		// log without the auth token
		Log.i(TAG,url.substring(0, url.indexOf('?')));
		HttpJSONGetTask task=new HttpJSONGetTask(context, url, "",new RESTListener() {
			public void onSuccess(Object message) {
				try {
					Log.i(TAG,"queryOrderCustomProducts()->success-response:"+message.toString());
					JSONArray jsonArray=new JSONArray(message.toString());
					List<OrderProduct> orderProducts=new ArrayList<OrderProduct>();
					for(int i=0;i<jsonArray.length();++i){
						JSONObject jsonObject=jsonArray.getJSONObject(i);
						OrderProduct orderProduct=new OrderProduct();
						orderProduct.setModel(jsonObject);
						orderProducts.add(orderProduct);
					}
					listener.onSuccess(orderProducts);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG,"queryOrderCustomProducts()->response-JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			public void onError(Object response){
				Log.i(TAG,"queryOrderCustomProducts()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		task.execute();
		return;
	}
	
	//订单添加自定义产品
	public void insertOrderCustomProducts(String id,List<OrderProduct> objects,final RESTListener listener){
		// Adds custom products to an order with POST. objects must be non-null, because the loop
		// runs before any null check and the resulting exception is not a JSONException. The
		// server's Message text goes to onSuccess or onError depending on its error code.
		String url="https://api.crm.example/api/v4/orders/"+id+"/order_custom_products?AuthToken="+token;
		JSONObject jsonObject=new JSONObject();
		try {
			List<JSONObject> objectsJson=new ArrayList<JSONObject>();
			for(OrderProduct objone:objects){
				objectsJson.add(objone.toJSON());
			}
			// Two products serialize to {"objects":[{...},{...}]}; an empty list sends
			// {"objects":[]}.
			jsonObject.put("objects", new JSONArray(objectsJson));
			HttpJSONPostTask task=new HttpJSONPostTask(context,url,jsonObject.toString(),new RESTListener(){
				public void onSuccess(Object message){
					try{
						Log.i(TAG, "insertOrderCustomProducts()->success-response:"+message.toString());
						JSONObject jsonObject=new JSONObject(message.toString());
						Message msg=new Message();
						msg.setModel(jsonObject);
						// On success the caller receives the server's own message text, not a
						// model.
						if(msg.error==0){
							listener.onSuccess(msg.message);
						}else{
							listener.onError(msg.message);
						}
					}catch(JSONException e){
						e.printStackTrace();
						Log.i(TAG, "insertOrderCustomProducts()->resonse-JSONerror:"
						+ e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object message){
					Log.i(TAG,"insertOrderCustomProducts()->Error:"
							+ message.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insertOrderCustomProducts()->resonse-JSONerror:"
			+ e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	//修改自定义订单产品
	public void updateOrderCustomProducts(String id,List<OrderProduct> objects,final RESTListener listener){
		// Same body as insertOrderCustomProducts, sent with PUT to the same path, so the HTTP
		// method alone tells the server to modify rather than add.
		String url="https://api.crm.example/api/v4/orders/"+id+"/order_custom_products?AuthToken="+token;
		JSONObject jsonObject=new JSONObject();
		try {
			List<JSONObject> objectsJson=new ArrayList<JSONObject>();
			for(OrderProduct objone:objects){
				objectsJson.add(objone.toJSON());
			}
			jsonObject.put("objects", new JSONArray(objectsJson));
			HttpJSONPutTask task=new HttpJSONPutTask(context,url,jsonObject.toString(),new RESTListener(){
				public void onSuccess(Object message){
					try{
						Log.i(TAG, "updateOrderCustomProducts()->success-response:"+message.toString());
						JSONObject jsonObject=new JSONObject(message.toString());
						Message msg=new Message();
						msg.setModel(jsonObject);
						if(msg.error==0){
							listener.onSuccess(msg.message);
						}else{
							listener.onError(msg.message);
						}
					}catch(JSONException e){
						e.printStackTrace();
						Log.i(TAG, "updateOrderCustomProducts()->resonse-JSONerror:"
						+ e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object message){
					Log.i(TAG,"updateOrderCustomProducts()->Error:"
							+ message.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "updateOrderCustomProducts()->resonse-JSONerror:"
			+ e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	//删除自定义订单产品
	public void deleteOrderCustomProducts(String id,List<String> ids,final RESTListener listener){
		// Removes custom products by POSTing their ids to a separate delete path under the order.
		String url="https://api.crm.example/api/v4/orders/"+id+"/order_custom_products/delete?AuthToken="+token;
		JSONObject jsonObject=new JSONObject();
		try {
			// For ids "3" and "7" the body is {"ids":["3","7"]}.
			jsonObject.put("ids", new JSONArray(ids));
			HttpJSONPostTask task=new HttpJSONPostTask(context,url,jsonObject.toString(),new RESTListener(){
				public void onSuccess(Object message){
					try{
						Log.i(TAG, "deleteOrderCustomProducts()->success-response:"+message.toString());
						JSONObject jsonObject=new JSONObject(message.toString());
						Message msg=new Message();
						msg.setModel(jsonObject);
						// Error code 0 passes the server message to onSuccess; any other code
						// sends it to onError.
						if(msg.error==0){
							listener.onSuccess(msg.message);
						}else{
							listener.onError(msg.message);
						}
					}catch(JSONException e){
						e.printStackTrace();
						Log.i(TAG, "deleteOrderCustomProducts()->resonse-JSONerror:"
						+ e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
				}
				public void onError(Object message){
					Log.i(TAG,"deleteOrderCustomProducts()->Error:"
							+ message.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "deleteOrderCustomProducts()->resonse-JSONerror:"
			+ e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
}
