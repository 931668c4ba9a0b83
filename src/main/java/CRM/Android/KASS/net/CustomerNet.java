/*
 * Wraps the customer endpoints of a REST service for the Android client. Each public method builds
 * a URL carrying the AuthToken, optionally serialises a Customer or a small JSON request, and
 * hands it to an HttpJSONGetTask, HttpJSONPostTask or HttpJSONPutTask, whose callback parses the
 * reply into model objects. Results reach the caller only through the supplied RESTListener.
 * Transport and parse failures become fixed user-facing messages, while update and delete forward
 * the server's own text when its error code is non-zero. Single-customer calls hand the model
 * straight to onSuccess; the order, task and note queries store lists and totals in fields, report
 * just the string success, and leave the caller to read the getters afterwards.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.Note;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerNet {
		
	/**
	 * Stays null until one of the context-taking constructors assigns it; it is passed to every
	 * HTTP task and to ImageSaveMethod in updateAvatar.
	 */
	Context context = null;
	/**
	 * Appended to every request URL by plain string concatenation, so when it was never set the
	 * query string reads AuthToken=null.
	 */
	String token = null;
	/**
	 * Evaluated during field initialisation, before any constructor body assigns context, so the
	 * prefix is the text null; every log line in this class uses it.
	 */
	String TAG = context + "->CustomerNet";
	/**
	 * The list and total fields are written only by the success callbacks of the note, task and
	 * order queries and by the setters, and stay null until the first successful reply of the
	 * matching query.
	 */
	private ArrayList<Note> noteList;
	private String noteTotal;
	private ArrayList<Task> taskList;
	private ArrayList<Order> orderList;
	private String taskTotal;
	/**
	 * Set by the paged order query only; the status-filtered v4 query leaves it untouched, so it
	 * keeps any value from an earlier call.
	 */
	private String orderTotal;
	/**
	 * Both order queries overwrite this and orderMonthCount from the count and month_count keys of
	 * the reply.
	 */
	private String orderCount;
	private String orderMonthCount;
	/**
	 * Decimal integer text sent as the page field by the paged order, task and note queries; it
	 * must parse with Integer.parseInt.
	 */
	private String page = "0";

	/**
	 * Leaves context and token null; requests built afterwards carry AuthToken=null.
	 */
	public CustomerNet()
	{
	}

	/**
	 * The full constructor; both values are needed for authenticated requests.
	 */
	public CustomerNet(Context _context ,String _token)
	{
		this();
		this.token = _token;
		context = _context;
	}
	
	/**
	 * The token stays null here, so only calls that do not rely on authentication behave as
	 * intended.
	 */
	public CustomerNet(Context _context)
	{
		this();
		context = _context;
	}
	
	/**
	 * 初始化客户builder
	 * @param listener RESTlistnener
	 */
	public void New(final RESTListener listener)
	{
		
		// Fetches a blank customer template with a GET and an empty body.
		String url = "https://www.crmservice.example/api/v3/customers/new?AuthToken="+token;
		
		// The reply's top-level object is mapped directly by Customer.setModel, with no wrapper
		// key.
		HttpJSONGetTask http = new HttpJSONGetTask(context, url , "", new RESTListener()	{
			@Override
			public void onSuccess(Object response) {
				
				try {
					Log.i(TAG, "New()->success-response:"+response.toString());
					JSONObject json = new JSONObject(response.toString());
					Customer customer = new Customer();
					customer.setModel(json);
					Log.i(TAG, "New()->success-response->model:"+customer.toString());
					listener.onSuccess(customer);
					
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "New()->JSONerror:"+e.toString());
					// A reply that is not a JSON object lands here and is reported with the fixed
					// parse-failure message.
					listener.onError("数据解析失败，请重新尝试");
				}
			}
			@Override
			public void onError(Object response) {
				Log.i(TAG, "New()->Error:"+response.toString());
				// The raw error response is only logged; the caller always receives the same fixed
				// connection-failure text.
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		http.execute();
	}
	
	/**
	 * 创建客户
	 * @param customer 客户实体
	 * @param listener RESTlistener
	 */
	public void insert(final Customer customer , final RESTListener listener)
	{		
		// Passing null content means no avatar fields are added to the request.
		insert( customer, null,  listener);
	}
	
	/**
	 * 创建客户(如果有头像，则添加头像信息)
	 * @param customer 客户实体
	 * @param content 头像文件内容
	 * @param listener RESTlistener
	 */
	public void insert(final Customer customer,String content,final RESTListener listener)
	{
		String url = "https://www.crmservice.example/api/v3/customers?AuthToken="+token;
		
		try {
			JSONObject jsonObject = customer.toJSON();			
			JSONObject jsono = new JSONObject();
			jsono.put("customer", jsonObject);
						
			// Null and empty content are both treated as no avatar. Otherwise the file name is the
			// current millisecond time plus .png, so two inserts within the same millisecond
			// produce the same name.
			if(content!=null&&!("".equals(content)))
			{
				jsono.put("content",content);
				jsono.put("name", System.currentTimeMillis()+".png");
			}
			String jsonString = jsono.toString();
			Log.i(TAG, "insert()->request-json:"+jsonString);
			HttpJSONPostTask http = new HttpJSONPostTask(context, url,jsonString , new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG, "New()->success-response:"+response.toString());
						JSONObject json = new JSONObject(response.toString());
						Customer customer = new Customer();
						// The created customer is expected under the message key; if that key is
						// missing, getJSONObject throws and the caller gets the parse-failure
						// message.
						json=json.getJSONObject("message");
						customer.setModel(json);
						Log.i(TAG, "New()->success-response->model:"+customer.toString());
						listener.onSuccess(customer);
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
			});
			http.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insert()->request-JSONError:"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	
	/**
	 * 批量添加客户
	 * @param customers 客户列表
	 * @param listener RESTlistener
	 */
	public void insertList(List<Customer> customers,final RESTListener listener)
	{
		String url = "https://www.crmservice.example/api/v3/customers/multi?AuthToken="+token;
		try {
			JSONObject jsono = new JSONObject();
			JSONArray array = new JSONArray();
			
			// An empty list still posts {"customers":[]}; a null list throws NullPointerException,
			// which this catch does not cover.
			for(Customer customer:customers)
			{
				array.put(customer.toJSON());
			}
			
			jsono.put("customers", array);
			
			String jsonString = jsono.toString();
			Log.i(TAG, "insertList()->request-json:"+jsonString);
			HttpJSONPostTask http = new HttpJSONPostTask(context, url, jsonString, new RESTListener() {
				
				@Override
				public void onSuccess(Object response)
				{
					try {
						JSONObject jsono = new JSONObject(response.toString());
						ArrayList<Customer> cglist = new ArrayList<Customer>();
						// message is read with getString and then re-parsed, so the value may be
						// either a JSON array or a string holding one.
						JSONArray array = new JSONArray(jsono.getString("message"));
						Log.i(TAG, "insertList()->success-response-JSONList:"+array.toString());
						int size = array.length();
						// Customers are returned in the same order as the array in the reply.
						for(int i = 0 ; i < size ; i++)
						{
							Customer customer = new Customer();
							JSONObject json = array.getJSONObject(i);
							customer.setModel(json);
							cglist.add(customer);
							Log.i(TAG, "insertList()->success-response-JSONList("+i+"):"+customer.toString());
						}
						Log.i(TAG, "insertList()->success-response-models:"+cglist.toString());
						listener.onSuccess(cglist);
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "insertList()->resonse-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
					
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "insertList()->Error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			http.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "insertList()->request-JSONError:"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	
	/**
	 * 修改客户
	 * @param id 客户ID
	 * @param customer 客户实体
	 * @param listener RESTlistener
	 */
	public void update(String id , final Customer customer,final RESTListener listener)
	{
		// The caller's Customer object is modified: its id is cleared before toJSON runs and stays
		// cleared after the call returns.
		customer.id=null;
		// The target customer is chosen only by the id in the URL path.
		String url = "https://www.crmservice.example/api/v3/customers/"+id+"?AuthToken="+token;
		// 生成json并添加信息
		try {
			JSONObject jsonObject = customer.toJSON();
			JSONObject jsono = new JSONObject();
			jsono.put("customer", jsonObject);
			String json = jsono.toString();
			Log.i(TAG, "update()->request-json:"+json);			
			HttpJSONPutTask http = new HttpJSONPutTask(context, url, json , new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					
					try {
						Log.i(TAG, "update()->success-response:"+response.toString());
						JSONObject json = new JSONObject(response.toString());
						Message message = new Message();
						message.setModel(json);
						Log.i(TAG, "update()->success-response-model:"+message.toString());
						// The reply is read as a Message; error 0 means success, and any other
						// value is passed on as a failure.
						switch(message.error)
						{
						case 0:
							Customer customer = new Customer();
							// On success, message.message holds the updated customer as JSON text,
							// which is parsed again here; malformed text ends in the parse-failure
							// message.
							customer.setModel(new JSONObject(message.message));
							listener.onSuccess(customer);
							break;
						default:
							// Non-zero error codes hand the server's own message text to the
							// caller instead of a fixed string.
							listener.onError(message.message);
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
			});
			http.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG, "update()->request-error"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
		
		
	}
	
	/**
	 * 删除客户
	 * @param id 客户ID
	 * @param listener RESTlistener
	 */
	public void delete(String id ,final RESTListener listener)
	{
		
		String url = "https://www.crmservice.example/api/v3/customers/"+id+"?AuthToken="+token;
		// Deletion is sent as a POST whose body is the bare id string, not a JSON document.
		HttpJSONPostTask http = new HttpJSONPostTask(context,url , id, new RESTListener() {
			
			@Override
			public void onSuccess(Object response) {
			try {
				Log.i(TAG, "delete()->success-response:"+response.toString());
				JSONObject json = new JSONObject(response.toString());
				Message message = new Message();
				message.setModel(json);
				Log.i(TAG, "delete()->success-response-model:"+message.toString());
				switch(message.error)
				{
				case 0:
					// Success carries only a fixed confirmation string; nothing about the deleted
					// customer is returned.
					listener.onSuccess("删除成功");
					break;
				default:
					listener.onError(message.message);
					break;
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Log.i(TAG, "delete()->response-JSONerror:"+e.toString());
				listener.onError("数据解析失败，请重新尝试");
			}
			}
				
			@Override
			public void onError(Object respose) {
				Log.i(TAG, "delete()->error:"+respose.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		http.execute();
	}
	
	/**
	 * 检索所有客户
	 * @param listener RESTlistener
	 */
	public void queryAll(final RESTListener listener)
	{
		String url = "https://www.crmservice.example/api/v3/customers/all?AuthToken="+token;
		
		// Fetches every customer in one GET with an empty body.
		HttpJSONGetTask http = new HttpJSONGetTask(context, url, "", new RESTListener() {
			
			@Override
			public void onSuccess(Object response)
			{
				try {
					ArrayList<Customer> cglist = new ArrayList<Customer>();
					// The reply must be a top-level JSON array; an object or error body fails here
					// and is reported as a parse failure.
					JSONArray array = new JSONArray(response.toString());
					Log.i(TAG, "queryAll()->success-response-JSONList:"+array.toString());
					int size = array.length();
					for(int i = 0 ; i < size ; i++)
					{
						Customer customer = new Customer();
						JSONObject json = array.getJSONObject(i);
						customer.setModel(json);
						cglist.add(customer);
					}
					Log.i(TAG, "queryAll()->success-response-models:"+cglist.toString());
					listener.onSuccess(cglist);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "queryAll()->response-JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}							
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryAll()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");
			}
		});
		http.execute();
	}
	
	/**
	 * 根据id搜索单个客户信息
	 * @param id 客户ID
	 * @param listener RESTlistener
	 */
	public void query(String id,final RESTListener listener)
	{
		String url = "https://www.crmservice.example/api/v3/customers/"+id+"?AuthToken="+token;
		
		HttpJSONGetTask http = new HttpJSONGetTask(context, url, "", new RESTListener() {
			
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG, "query()->success-response:"+response.toString());
					JSONObject json = new JSONObject(response.toString());
					Customer cg = new Customer();
					// orders, notes and tasks are taken as raw JSON text via getString and passed
					// to the setters before setModel fills the rest. If any of the four keys is
					// missing, the whole call fails.
					String orders = json.getString("orders");
					String notes = json.getString("notes");
					String tasks = json.getString("tasks");
					JSONObject json1 = (JSONObject)json.get("customer");
					cg.setNotes(notes);
					cg.setOrders(orders);
					cg.setTasks(tasks);
					cg.setModel(json1 );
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
		});
		http.execute();
	}
	
	/**
	 * 查询客户的订单
	 * @param customerId 客户id
	 * @param listener  RESTlistener
	 */
	public void queryOrders(String customerId , final RESTListener listener)
	{
		// A null end_id means the request body carries only the page field.
		queryOrders(customerId, null, listener);
	}
	
	/**
	 * 查询客户的订单
	 * @param customerId 客户id
	 * @param listener RESTlistener
	 */
	public void queryOrders(String customerId , String end_id , final RESTListener listener)
	{
		// page is parsed and written back as the same integer, so the request uses the current
		// page and only normalises its text (for example "007" becomes "7"). Moving to another
		// page needs setPage. Non-numeric text throws NumberFormatException, which is not caught
		// here.
		int pageNumber = Integer.parseInt(page);
		int nextPage = pageNumber + 1;
		page = Integer.toString(pageNumber);
		
		try {
			JSONObject json = new JSONObject();
			// The request JSON is handed to the GET task as its body argument; how it is placed on
			// the wire depends on HttpJSONGetTask.
			json.put("page", page);
			if(end_id!=null)
			json.put("end_id", end_id);
			String url = "https://www.crmservice.example/api/v3/customers/"+customerId+"/orders?AuthToken="+token;;
			// 日志中不输出AuthToken
			Log.i(TAG, "queryOrders()->HttpURL:"+url.substring(0, url.indexOf("?")));
		
			HttpJSONGetTask http = new HttpJSONGetTask(context, url ,json.toString(), new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					try {
						// The field is replaced before parsing starts, so if a later key is
						// missing the totals may already be updated while the list is empty or
						// partial.
						orderList = new ArrayList<Order>();
						JSONObject jsono = new JSONObject(response.toString());
						// total, count and month_count are all required; a missing one aborts the
						// parse with the fixed error message.
						orderTotal = jsono.getString("total");
						orderCount = jsono.getString("count");
						orderMonthCount = jsono.getString("month_count");
						Log.i(TAG, "queryOrders()->success-response:"+jsono.toString());
						// The list value is converted to text and re-parsed, which accepts either
						// an array or a string holding one.
						JSONArray array = new JSONArray(jsono.get("list").toString());
						Log.i(TAG, "queryOrders()->success-response-JSONList:"+array.toString());
						int size = array.length();
						for(int i = 0 ; i < size ; i++)
						{
							Order order = new Order();
							JSONObject json = array.getJSONObject(i);
							order.setModel(json);
							orderList.add(order);
						}
						Log.i(TAG, "queryOrders()->success-response-models:"+orderList.toString());
						// Only the word success is reported; the orders themselves are read
						// afterwards with getOrderList and the count getters.
						listener.onSuccess("success");
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "queryOrders()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}	
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "queryOrders()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			http.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG, "queryOrders()->response-JSONerror:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	
	/**
	 * 查询客户的订单
	 * @param customerId 客户id
	 * @param listener  RESTlistener
	 */
	public void queryOrders_v4(String customerId , final RESTListener listener)
	{
		// Delegates to the paged queryOrders with no end_id, so this overload sends the current
		// page rather than a status filter.
		queryOrders(customerId, null, listener);
	}
	
	/**
	 * 查询客户的订单
	 * @param customerId 客户id
	 * @param status 订单状态列表
	 * @param listener RESTlistener
	 */
	public void queryOrders_v4(String customerId , List<String> status , final RESTListener listener)
	{			
		try {
			JSONObject json = new JSONObject();
			// The status list becomes a JSON array under status; this request sends no page or
			// end_id.
			json.put("status",  new JSONArray(status));
			
			// Targets the v4 path, unlike every other call in this class.
			String url = "https://www.crmservice.example/api/v4/customers/" + customerId + "/orders?AuthToken=" + token;
			;
			// 日志中不输出AuthToken
			Log.i(TAG, "queryOrders()->HttpURL:" + url.substring(0, url.indexOf("?")));

			HttpJSONGetTask http = new HttpJSONGetTask(context, url,
					json.toString(), new RESTListener() {

						@Override
						public void onSuccess(Object response) {
							try {
								// Same parse as the paged query except that total is neither read
								// nor stored.
								orderList = new ArrayList<Order>();
								JSONObject jsono = new JSONObject(response.toString());
								orderCount = jsono.getString("count");
								orderMonthCount = jsono.getString("month_count");
								Log.i(TAG,
										"queryOrders()->success-response:"
												+ jsono.toString());
								JSONArray array = new JSONArray(jsono.get("list")
										.toString());
								Log.i(TAG,
										"queryOrders()->success-response-JSONList:"
												+ array.toString());
								int size = array.length();
								for (int i = 0; i < size; i++) {
									Order order = new Order();
									JSONObject json = array.getJSONObject(i);
									order.setModel(json);
									orderList.add(order);
								}
								Log.i(TAG,
										"queryOrders()->success-response-models:"
												+ orderList.toString());
								listener.onSuccess("success");

							} catch (JSONException e) {
								e.printStackTrace();
								Log.i(TAG,
										"queryOrders()->response-JSONerror:"
												+ e.toString());
								listener.onError("数据解析失败，请重新尝试");
							}
						}

						@Override
						public void onError(Object response) {
							Log.i(TAG,
									"queryOrders()->error:" + response.toString());
							listener.onError("服务器连接失败，请稍后尝试");
						}
					});
			http.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG, "queryOrders()->response-JSONerror:" + e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
		
	/**
	 * 查询所有跟进计划
	 * @param customerId 客户id
	 * @param listener RESTlistener
	 */
	public void queryTasks(String customerId , final RESTListener listener)
	{
		queryTasks(customerId, null, listener);
	}
	
	/**
	 * 查询所有跟进计划
	 * @param customerId 客户id
	 * @param listener RESTlistener
	 */
	public void queryTasks(String customerId , String end_id,final RESTListener listener)
	{
		// Shares the same page handling as queryOrders, including the uncaught
		// NumberFormatException for non-numeric text.
		int pageNumber = Integer.parseInt(page);
		int nextPage = pageNumber + 1;
		page = Integer.toString(pageNumber);
		
		try {			
			JSONObject json = new JSONObject();
			json.put("page", page);
			if(end_id!=null)
			json.put("end_id", end_id);
			String url = "https://www.crmservice.example/api/v3/customers/"+customerId+"/tasks?AuthToken="+token;
			
			HttpJSONGetTask http = new HttpJSONGetTask(context, url ,json.toString(), new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					
					try {
						// Only total is read alongside list; tasks are reported through taskList
						// and taskTotal, with success passed to the listener.
						taskList = new ArrayList<Task>();
						JSONObject jsono = new JSONObject(response.toString());
						taskTotal = jsono.getString("total");
						Log.i(TAG, "queryList()->success-response:"+jsono.toString());
						JSONArray array = new JSONArray(jsono.get("list").toString());
						Log.i(TAG, "queryList()->success-response-JSONList:"+array.toString());
						int size = array.length();
						for(int i = 0 ; i < size ; i++)
						{
							Task task = new Task();
							JSONObject json = array.getJSONObject(i);
							task.setModel(json);
							taskList.add(task);									
						}
						Log.i(TAG, "queryTasks()->success-response-models:"+taskList.toString());
						listener.onSuccess("success");
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "queryTasks()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}	
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "queryTasks()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			http.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG, "queryTasks()->response-JSONerror:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	
	/**
	 * 查询所有备注
	 * @param customerId 客户id
	 * @param listener RESTlistener
	 */
	public void queryNotes(String customerId , final RESTListener listener)
	{
		queryNotes( customerId, null, listener);
	}
	
	/**
	 * 查询所有备注
	 * @param customerId 客户id
	 * @param listener RESTlistener
	 */
	public void queryNotes(String customerId , String end_id,final RESTListener listener)
	{
		// Same page handling as the order and task queries; all three read and send the one shared
		// page field.
		int pageNumber = Integer.parseInt(page);
		int nextPage = pageNumber + 1;
		page = Integer.toString(pageNumber);
		try {
			JSONObject json = new JSONObject();
			json.put("page", page);
			if(end_id!=null) 
			json.put("end_id", end_id);
			String url = "https://www.crmservice.example/api/v3/customers/"+customerId+"/notes?AuthToken="+token;
			
			HttpJSONGetTask http = new HttpJSONGetTask(context, url ,json.toString(), new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					try {
						// Replaced before parsing, so a failure partway through can leave
						// noteTotal updated and noteList partial.
						noteList = new ArrayList<Note>();
						JSONObject jsono = new JSONObject(response.toString());
						noteTotal = jsono.getString("total");
						Log.i(TAG, "queryList()->success-response:"+jsono.toString());
						JSONArray array = new JSONArray(jsono.get("list").toString());
						Log.i(TAG, "queryList()->success-response-JSONList:"+array.toString());
						int size = array.length();
						for(int i = 0 ; i < size ; i++)
						{
							Note task = new Note();
							JSONObject json = array.getJSONObject(i);
							task.setModel(json);
							noteList.add(task);									
						}
						Log.i(TAG, "queryNotes()->success-response-models:"+noteList.toString());
						listener.onSuccess("success");
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG, "queryNotes()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}	
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "queryNotes()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			});
			http.execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.i(TAG, "queryNotes()->response-JSONerror:"+e1.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	/**
	 * 上传图片,将头像上传并保存到本地
	 * @param bitmap 图像bitmap
	 */
	public void updateAvatar(ProgressBar progressBar , String cusotmerId, Bitmap bitmap ,ImageView imageView , Activity activity)
	{
		Log.i(TAG, "updateAvatar():start");
		String customerId =cusotmerId;
		String httpURL = "https://www.crmservice.example/api/v3/customers/"+customerId+"/avatar?AuthToken="+token;
		// Upload, the local save under the configured avatar path, the progress bar and the image
		// view update are all performed by ImageSaveMethod.upLoad; no listener is passed, so this
		// method reports no result.
		String localURL = Configuration.LOCAL_CUSTOMER_AVATAR_URL;
		ImageSaveMethod imageNet = new ImageSaveMethod(localURL, 1 ,context);
		imageNet.upLoad(progressBar , bitmap,httpURL , imageView , activity);
	}
	
	/**
	 * 从网络上下载头像
	 * @param imageView 设置图像的ImageView
	 * @param imageName 下载到本地保存的文件名
	 */
	public void getAvatar(ImageView imageView,String imageName , final RESTListener listener)
	{
		Log.i(TAG, "getAvatar():start");
		
		// Built without a context; the listener is handed to fetchImage, which decides when it is
		// called.
		ImageSaveMethod imageNet = new ImageSaveMethod(Configuration.LOCAL_CUSTOMER_AVATAR_URL);
		imageNet.fetchImage(imageView, imageName , listener);
	}
	
	/**
	 * Returns the live field reference, so the caller sees the list from the most recent
	 * successful note query, or null before one.
	 */
	public ArrayList<Note> getNotelist() {
		return noteList;
	}

	
	public void setNotelist(ArrayList<Note> noteList) {
		this.noteList = noteList;
	}

	public String getNoteTotal() {
		return noteTotal;
	}

	public void setNoteTotal(String noteTotal) {
		this.noteTotal = noteTotal;
	}

	/**
	 * Holds the tasks from the most recent successful queryTasks reply, or null before one.
	 */
	public ArrayList<Task> getTaskList() {
		return taskList;
	}

	public void setTaskList(ArrayList<Task> taskList) {
		this.taskList = taskList;
	}

	/**
	 * Holds the orders from whichever order query succeeded last, the paged or the status-filtered
	 * one.
	 */
	public ArrayList<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<Order> orderList) {
		this.orderList = orderList;
	}




	public String getTaskTotal() {
		return taskTotal;
	}




	public void setTaskTotal(String taskTotal) {
		this.taskTotal = taskTotal;
	}




	public String getOrderTotal() {
		return orderTotal;
	}




	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}


	public String getOrderCount() {
		return orderCount;
	}


	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}


	public String getOrderMonthCount() {
		return orderMonthCount;
	}


	public void setOrderMonthCount(String orderMonthCount) {
		this.orderMonthCount = orderMonthCount;
	}

	/**
	 * Returns the page text the next paged query will send.
	 */
	public String getPage() {
		return page;
	}

	/**
	 * Any value set here must parse as an integer, or the next paged order, task or note query
	 * throws.
	 */
	public void setPage(String page) {
		this.page = page;
	}
	
}
