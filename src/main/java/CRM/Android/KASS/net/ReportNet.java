/*
 * Wraps the report and member endpoints of the CRM REST API for the app. Each public method builds
 * a URL carrying the instance's token, runs an HttpJSONGetTask, and in its callback parses the
 * JSON reply into a Map, a list of Report, Order or Task models, or a single Task before handing
 * it to the caller's RESTListener. Connection failures and JSON parse failures are each turned
 * into a fixed user-facing message through listener.onError. The instance also keeps results
 * between calls: showOrderUserReport fills the order counts and showMemberTasks fills the latest
 * task page and its total. The two-argument constructor supplies the context and token every
 * request uses.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Order;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Report;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.tasks.HttpJSONGetTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportNet {
	private String TAG = "ReportNet";
    private String token;
    private Context context;
    /**
     * Filled by a successful showOrderUserReport reply (its "count" and "month_count" values as
     * strings), and they stay null until one arrives.
     */
    public String count=null,month_count=null;
	/**
	 * Replaced with a fresh list on each successful showMemberTasks reply, so it holds only the
	 * most recent page.
	 */
	private List<Task> tasks;
    /**
     * Page counter kept as a string because it is put straight into the JSON request body of
     * showMemberTasks.
     */
    private String page="0";
    /**
     * The "total" value from the latest showMemberTasks reply, stored as a string.
     */
    private String tasksTotal;
	//构造函数
	public ReportNet() {}
	
	/**
	 * Every request method reads this context and token, so requests made through the no-argument
	 * constructor carry a null token in their URL.
	 */
	public ReportNet(Context context, String token) {
		this();
		this.context = context;
		this.token = token;
	}
	
	
	/**
	 * queryOrders: 查询订单统计，按订单进度返回每个进度的订单数
	 * @param listener 回调接口(如果传回的key是"-1"的话，说明这个key是空值,取的时候把key改为空值即可)
	 */
	public void queryOrders(final RESTListener listener){
		String url="https://www.crm-app.example/api/v3/reports/orders?AuthToken="+token;
		// 日志中不输出AuthToken
		Log.i(TAG, url.substring(0, url.indexOf('?')));
		HttpJSONGetTask getTask = new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try{
					JSONObject json=new JSONObject(response.toString());//json对象
					Log.i(TAG, "Success-json:"+json.toString());
					// JSONObject.keys() gives the keys in no fixed order, which is why the counts
					// are collected into an unordered HashMap.
					Iterator<String> keys=json.keys();//获取所有的key
					Log.i(TAG, "Success-keys:"+keys.toString());
					Map<String,Integer> map=new HashMap<String,Integer>();
					while(keys.hasNext()){
						String key=keys.next();
						Log.i(TAG, "Success-key:"+key);
						// getInt must run with the original key before it is renamed, and a value
						// that is not numeric throws JSONException, which ends in the parse-error
						// callback.
						int value=json.getInt(key);
						
						// Example: a reply {"":3,"paid":5} becomes the map {"-1":3,"paid":5};
						// callers map "-1" back to the empty progress value.
						if(key.equals("")){
							key="-1";
						}
						
						Log.i(TAG, "Success-value:"+value);
						map.put(key, value);
					}
					Log.i(TAG, "success-map:"+map.toString());
					listener.onSuccess(map);
				}catch(JSONException el){
					el.printStackTrace();
					Log.i(TAG,"queryOrders()->response-JSONerror:"+el.toString());
					listener.onError("数据解析失败，请重新尝试");
				}				
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryOrders()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");			
			}
		});
		getTask.execute();
	}
	
	
	//商品销售统计
	public void showProductReport(final RESTListener listener){
		String url="https://www.crm-app.example/api/v3/reports/product_report?AuthToken="+token;
		// 日志中不输出AuthToken
		Log.i(TAG, url.substring(0, url.indexOf('?')));
		HttpJSONGetTask getTask = new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try{
					// The reply must be a top-level JSON array; an object or malformed text throws
					// JSONException and reaches onError instead.
					JSONArray ja=new JSONArray(response.toString());//json数组对象
					List<Report> models=new ArrayList<Report>();
					
					for(int i=0;i<ja.length();i++){
						Report report=new Report();
						// getJSONObject throws if an element is not an object, so one bad element
						// fails the whole list and no partial result is delivered.
						report.setModel(ja.getJSONObject(i));
						models.add(report);
					}
					listener.onSuccess(models);
				}catch(JSONException el){
					el.printStackTrace();
					Log.i(TAG,"queryOrders()->response-JSONerror:"+el.toString());
					listener.onError("数据解析失败，请重新尝试");
				}				
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryOrders()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");			
			}
		});
		getTask.execute();
	}
	
	
	//订单销售统计
	public void showOrderReport(final RESTListener listener){
		// Same parse path as showProductReport; only the endpoint differs, and each element
		// becomes a Report.
		String url="https://www.crm-app.example/api/v3/reports/order_report?AuthToken="+token;
		// 日志中不输出AuthToken
		Log.i(TAG, url.substring(0, url.indexOf('?')));
		HttpJSONGetTask getTask = new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try{
					JSONArray ja=new JSONArray(response.toString());//json数组对象
					List<Report> models=new ArrayList<Report>();
					
					for(int i=0;i<ja.length();i++){
						Report report=new Report();
						report.setModel(ja.getJSONObject(i));
						models.add(report);
					}
					listener.onSuccess(models);
				}catch(JSONException el){
					el.printStackTrace();
					Log.i(TAG,"queryOrders()->response-JSONerror:"+el.toString());
					listener.onError("数据解析失败，请重新尝试");
				}				
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryOrders()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");			
			}
		});
		getTask.execute();
	}
	
	
	/**
	 * showOrderUserReport: 会员订单统计
	 * @param member_id
	 * @param listener
	 */
	public void showOrderUserReport(String member_id,final RESTListener listener){
		// member_id is concatenated unescaped into the path, so it must already be URL-safe.
		String url="https://www.crm-app.example/api/v4/members/"+member_id+"/orders?AuthToken="+token;
		// 日志中不输出AuthToken
		Log.i(TAG, url.substring(0, url.indexOf('?')));
		HttpJSONGetTask getTask = new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try{
					JSONObject jsonObject=new JSONObject(response.toString());
					/**得到属性值**/
					count=jsonObject.getString("count");
					month_count=jsonObject.getString("month_count");
					
					// getJSONArray throws when "list" is absent or not an array, which sends the
					// caller to the parse-error branch.
					JSONArray ja=jsonObject.getJSONArray("list");//json数组对象
					List<Order> models=new ArrayList<Order>();
					
					for(int i=0;i<ja.length();i++){
						Order order=new Order();
						order.setModel(ja.getJSONObject(i));
						models.add(order);
					}
					listener.onSuccess(models);
				}catch(JSONException el){
					el.printStackTrace();
					Log.i(TAG,"queryOrders()->response-JSONerror:"+el.toString());
					listener.onError("数据解析失败，请重新尝试");
				}				
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryOrders()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");			
			}
		});
		getTask.execute();
	}
	
	
	/**
	 * showOrderUserOrderReport(会员订单统计)
	 * @param member_id 会员id
	 * @param order_id 订单id
	 * @param listener 传回result
	 */
	public void showOrderUserOrderReport(String member_id,String order_id,final RESTListener listener){
		// Both ids go into the path unescaped; the reply is expected to be an array of Report
		// objects, not a single order.
		String url="https://www.crm-app.example/api/v4/members/"+member_id+"/orders/"+order_id+"?AuthToken="+token;
		// 日志中不输出AuthToken
		Log.i(TAG, url.substring(0, url.indexOf('?')));
		
		HttpJSONGetTask getTask = new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try{
					JSONArray ja=new JSONArray(response.toString());//json数组对象
					List<Report> models=new ArrayList<Report>();
					
					for(int i=0;i<ja.length();i++){
						Report report=new Report();
						report.setModel(ja.getJSONObject(i));
						models.add(report);
					}
					listener.onSuccess(models);
				}catch(JSONException el){
					el.printStackTrace();
					Log.i(TAG,"queryOrders()->response-JSONerror:"+el.toString());
					listener.onError("数据解析失败，请重新尝试");
				}				
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "queryOrders()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");			
			}
		});
		getTask.execute();
	}
	
	
	//所有任务的统计
	public void showAllTasksReport(String start_date,String end_date, final RESTListener listener){
		String url="https://www.crm-app.example/api/v3/reports/task_report?AuthToken="+token;
		// 日志中不输出AuthToken
		Log.i(TAG, url.substring(0, url.indexOf('?')));
		
		try {
			// The date range travels as a JSON string passed as the task's body argument, unlike
			// the other report calls, which pass "".
			JSONObject jsonSendDatas = new JSONObject();
			jsonSendDatas.put("start_date", start_date);
			jsonSendDatas.put("end_date", end_date);
			
			HttpJSONGetTask getTask = new HttpJSONGetTask(context, url, jsonSendDatas.toString(), new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try{
						JSONArray ja=new JSONArray(response.toString());//json数组对象
						List<Report> models=new ArrayList<Report>();
						
						for(int i=0;i<ja.length();i++){
							Report tasks=new Report();
							tasks.setModel(ja.getJSONObject(i));
							models.add(tasks);
						}
						listener.onSuccess(models);
					}catch(JSONException el){
						el.printStackTrace();
						Log.i(TAG,"showAllTasksReport()->response-JSONerror:"+el.toString());
						listener.onError("数据解析失败，请重新尝试");
					}				
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "showAllTasksReport()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");			
				}
			});
			getTask.execute();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * showOneDayTasksReport: 显示某一天的任务统计
	 * @param date
	 * @param listener
	 */
	public void showOneDayTasksReport(String date, final RESTListener listener){
		String url="https://www.crm-app.example/api/v3/reports/task_report_for_date?AuthToken="+token;
		// 日志中不输出AuthToken
		Log.i(TAG, url.substring(0, url.indexOf('?')));
		
		try {
			JSONObject jsonSendDatas = new JSONObject();
			// Sends one "date" field; the reply is parsed into Task models rather than Report
			// models.
			jsonSendDatas.put("date", date);
			
			HttpJSONGetTask getTask = new HttpJSONGetTask(context, url, jsonSendDatas.toString(), new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try{
						JSONArray ja=new JSONArray(response.toString());//json数组对象
						List<Task> models=new ArrayList<Task>();
						
						for(int i=0;i<ja.length();i++){
							Task model=new Task();
							model.setModel(ja.getJSONObject(i));
							models.add(model);
						}
						listener.onSuccess(models);
					}catch(JSONException el){
						el.printStackTrace();
						Log.i(TAG,"showAllTasksReport()->response-JSONerror:"+el.toString());
						listener.onError("数据解析失败，请重新尝试");
					}				
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "showAllTasksReport()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");			
				}
			});
			getTask.execute();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据member_id来分页获取该会员的任务
	 * @param id member_id
	 * @param end_id 可为null
	 * @param listener
	 */
	public void showMemberTasks(String id,String end_id, final RESTListener listener) {
		int index=Integer.parseInt(page);
		page=Integer.toString(index++);
		
		try {
			JSONObject jsonSendDatas = new JSONObject();
			// The page value is sent as a string, matching how the field is stored.
			jsonSendDatas.put("page", page);
			// end_id is optional; when null the key is left out of the body entirely.
			if(end_id!=null){
				jsonSendDatas.put("end_id", end_id);
			}
			
			String url="https://www.crm-app.example/api/v4/members/"+id+"/tasks?AuthToken="+token;
			HttpJSONGetTask getTask=new HttpJSONGetTask(context, url, jsonSendDatas.toString(), new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try{
						tasks=new ArrayList<Task>();
						JSONObject jsono=new JSONObject(response.toString());
						tasksTotal=jsono.getString("total");
						
						// The "list" value is serialized and re-parsed, so it must be a JSON
						// array; a missing key or another type throws JSONException.
						JSONArray jsonArray=new JSONArray(jsono.get("list").toString());
						int s=jsonArray.length();
						for(int i=0;i<s;i++){
							Task task=new Task();
							JSONObject json=jsonArray.getJSONObject(i);
							task.setModel(json);
							tasks.add(task);
						}
						Log.i(TAG,"showUserTasks()->success-response-models:"+tasks.toString());
						// The caller receives the same list object now stored in the tasks field,
						// so changes on either side are visible to the other.
						listener.onSuccess(tasks);
					}catch(JSONException el){
						el.printStackTrace();
						Log.i(TAG,"showUserTasks()->response-JSONerror:"+el.toString());
						listener.onError("数据解析失败，请重新尝试");
					}				
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG, "showUserTasks()->error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");			
				}
			});
			getTask.execute();
		}catch(JSONException el){
			el.printStackTrace();
			Log.i(TAG,"showUserTasks()->response-JSONerror:"+el.toString());
			listener.onError("数据解析失败，请重新尝试");
		}	
	}
	
	
	/**
	 * @param id member_id
	 * @param task_id task_id
	 * @param listener
	 */
	public void showMemberTask(String id,String task_id, final RESTListener listener) {
		// Returns one Task built from a single JSON object, unlike the list-returning calls above.
		String url="https://www.crm-app.example/api/v4/members/"+id+"/tasks/"+task_id+"?AuthToken="+token;
		HttpJSONGetTask getTask=new HttpJSONGetTask(context, url, "", new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try{
					Log.i(TAG, "showMemberTask()->success-response:"+response.toString());
					JSONObject jsonObject=new JSONObject(response.toString());
					Task model = new Task();
					model.setModel(jsonObject);
					listener.onSuccess(model);
				}catch(JSONException el){
					el.printStackTrace();
					Log.i(TAG,"showMemberTask()->JSONerror:"+el.toString());
					listener.onError("数据解析失败，请重新尝试");
				}				
			}
			
			@Override
			public void onError(Object response) {
				Log.i(TAG, "showMemberTask()->error:"+response.toString());
				listener.onError("服务器连接失败，请稍后尝试");			
			}
		});
		getTask.execute();
	}
	
}
