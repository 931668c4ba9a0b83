/*
 * Wraps the team endpoints of a REST service (listing teams, checking which contacts are
 * registered, inviting, adding by phone, accepting invitations, reading and deleting team
 * messages, leaving a team) behind asynchronous calls that report back through a RESTListener.
 * Each public method builds a URL carrying the stored token, serialises any request body to JSON,
 * and starts an HTTP GET, POST or PUT task with an inner listener. That inner listener parses the
 * response into model objects or a Message status and forwards either a result or a user-facing
 * message to the caller's listener. The only state shared between calls is the token, the context
 * and the page counter used by getMessages.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Friend;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.Groups;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods return as soon as their task is started, so callers get their results only through
 * the listener they pass in.
 */
public class GroupNet {
	/**
	 * Appended as the AuthToken query parameter to every URL; only the two-argument constructor
	 * sets it.
	 */
	String token = null;
	Context context;
	String TAG = context+"->GroupNet";
	/**
	 * Kept as a string and read back through Integer.parseInt in getMessages, so setPage must be
	 * given a decimal integer or that method throws NumberFormatException.
	 */
	private String page="0";

	public GroupNet() {

	}

	/**
	 * Use this constructor for any endpoint call, because it is the only one that supplies the
	 * token.
	 */
	public GroupNet(Context _context, String _token) {
		this();
		this.token = _token;
		this.context = _context;
	}
	
	public GroupNet(Context _context) {
		this();
		this.context = _context;
	}

	/***
	 * 获取团队列表
	 * @param listener
	 */
	public void show(final RESTListener listener) {
		String url = "https://www.groups-api.example/api/v3/groups/show?AuthToken="
				+ token;
		// Sends an empty body; the token in the query string is the only input to this request.
		new HttpJSONGetTask(context, url, "",
				new RESTListener() {
					@Override
					public void onSuccess(Object response) {
						try {
							Log.i(TAG,"show()->success-response:"+response.toString());
							ArrayList<UserInfo>users=new ArrayList<UserInfo>();
							// The response must be a top-level JSON array; an object or other text
							// throws JSONException and the caller gets the parse-failure message.
							JSONArray json=new JSONArray(response.toString());
							for(int i=0;i<json.length();i++){
								// Null array entries are skipped rather than mapped, so the list
								// handed on can be shorter than the response array.
								if (!json.isNull(i)) {
									UserInfo userInfo=new UserInfo();
									userInfo.setModel(json.getJSONObject(i));
									users.add(userInfo);
									Log.i(TAG,userInfo.toString());
								}
							}
							// On success the listener receives an ArrayList of UserInfo, not a
							// string, so callers must cast accordingly.
							listener.onSuccess(users);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i(TAG,"show()->JSONerror:"+e.toString());
							listener.onError("数据解析失败，请重新尝试");
						}

					}

					@Override
					public void onError(Object response) {
						Log.i(TAG,"show()->Error:"+response.toString());
						// Transport errors are collapsed into one generic server-connection
						// message; the original response is only logged.
						listener.onError("服务器连接失败，请稍后尝试");
					}
				}).execute();
	}

	/***
	 * 查询是否都是注册用户
	 * @param listener
	 */
	public void check(List<UserInfo> users,final RESTListener listener) {
		String url = "https://www.groups-api.example/api/v3/groups/check?AuthToken="
				+ token;
		Groups group=new Groups();
		// Groups turns the user list into a JSON array of phone numbers, which is then sent as
		// {"list": [...]}.
		JSONArray phones=group.getPhoneList(users);
		
		try {
			JSONObject jsono = new JSONObject();
			jsono.put("list", phones);
			String json=jsono.toString();
			Log.i(TAG,"check()->request-json"+json);
			new HttpJSONPostTask(context, url, json,	new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG,"check()->success-response:"+response.toString());
						JSONObject json=new JSONObject(response.toString());
						Groups group=new Groups();
						// getModel_check fills this Groups object from the response, and that
						// populated object is what the listener receives, with its unregistered
						// numbers logged first.
						group.getModel_check(json);
						Log.i(TAG,group.getUnregistered());
						listener.onSuccess(group);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"check()->resonse-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
					
				}

				@Override
				public void onError(Object response) {
					Log.i(TAG,"check()->Error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
            e.printStackTrace();
		}

	}
	
	/***
	 * 发出邀请
	 * @param friends
	 * @param listener
	 */
	public void invite(List<Friend> friends ,final RESTListener listener) {
		String url = "https://www.groups-api.example/api/v3/groups/invite?AuthToken="
				+ token;
		try {
			JSONObject jsono = new JSONObject();
			// The friend list is converted by Friend.friendsToString and stored under the
			// "friends" key.
			jsono.put("friends", Friend.friendsToString(friends));
			String json=jsono.toString();
			Log.i(TAG,"invite()->json:"+json);
			new HttpJSONPostTask(context, url, json,	new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG,"invite()->success-response:"+response.toString());
						JSONObject json=new JSONObject(response.toString());
						Message message =new Message();
						message.setModel(json);
						Log.i(TAG,"invite()->success-response-model:"+message.toString());
						// The server reports failure inside a normal response, so error 0 means
						// success and any other code passes the server's own message to onError.
						switch(message.error){
						case 0:listener.onSuccess("邀请成功"); break;
						default: listener.onError(message.message);break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"invite()->resonse-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
					
				}

				@Override
				public void onError(Object response) {
					Log.i(TAG,"invite()->Error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG,"invite()->Error:"+e.toString());
			// Request-building JSON errors are reported through the listener too, so the caller
			// hears back even when no request was sent.
			listener.onError("数据解析失败，请重新尝试");
		}

	}
	
	public void add(List<String> phones,final RESTListener listener) {
		String url = "https://www.groups-api.example/api/v3/groups/add?AuthToken="
				+ token;
		try {
			JSONObject jsono = new JSONObject();
			JSONArray array=new JSONArray();
			// Each phone string becomes one array element in order; an empty list still sends
			// {"phones":[]}, and for ["p1","p2"] the body is {"phones":["p1","p2"]}.
			for(String phone:phones){
				array.put(phone);
			}
			jsono.put("phones",array);
			String json=jsono.toString();
			Log.i(TAG,"add()->json:"+json);
			new HttpJSONPostTask(context, url, json,	new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG,"add()->success-response:"+response.toString());
						JSONObject json=new JSONObject(response.toString());
						Message message =new Message();
						message.setModel(json);
						Log.i(TAG,"add()->success-response-model:"+message.toString());
						// Same status handling as invite: only error 0 yields the add-success
						// text.
						switch(message.error){
						case 0:listener.onSuccess("添加成功"); break;
						default: listener.onError(message.message);break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"add()->resonse-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
					
				}

				@Override
				public void onError(Object response) {
					Log.i(TAG,"add()->Error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG,"add()->Error:"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

	}
	
	/***
	 * 处理团队邀请
	 * @param message_id
	 *            消息ID
	 * @param group_id
	 *            团队ID
	 * @param phone
	 *            手机号
	 * @param listener
	 */
	public void accept(String message_id, String group_id, String phone,final RESTListener listener) {
		String url = "https://www.groups-api.example/api/v3/groups/accept?AuthToken="
				+ token;
		try {
			JSONObject jsono = new JSONObject();
			// The three identifiers go in as top-level keys of the body that is sent over PUT.
			jsono.put("message_id", message_id);
			jsono.put("group_id", group_id);
			jsono.put("phone", phone);
			JSONObject group=new JSONObject();
			group.put("group", jsono);
			String json=jsono.toString();
			Log.i(TAG,"accept()->request-json:"+json);
			new HttpJSONPutTask(context, url, json,	new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					try {
						Log.i(TAG,"accept()->success-response:"+response.toString());
						JSONObject json=new JSONObject(response.toString());
						Message message =new Message();
						message.setModel(json);
						Log.i(TAG,"accept()->success-response-model:"+message.toString());
						switch(message.error){
						case 0:listener.onSuccess("修改成功"); break;
						default: listener.onError(message.message);break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"accept()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
					
				}

				@Override
				public void onError(Object response) {
					Log.i(TAG,"accept()->error:"+response.toString());
					// The task reports the status as a string here, so a response of "404" gets a
					// message saying the team was dissolved or the invitation no longer exists,
					// while every other failure gets the generic connection message.
					if ("404".equals(response.toString())) {
						listener.onError("该群已解散或该邀请不存在，请重新确认");
					} else {
						listener.onError("服务器连接失败，请稍后尝试");
					}
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG,"accept()->request-error"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}

	}
	
	/***
	 * 获取群消息
	 * @param listener
	 */
	public void getMessages(final RESTListener listener){
		// Calling with a null end_id means the request body carries only the page key.
		String end_id=null;
		this.getMessages(end_id, listener);
	}
	
	public void getMessages(String end_id,final RESTListener listener){
		int i=Integer.parseInt(page);
		
		page=Integer.toString(i++);
		try {
			JSONObject json=new JSONObject();
			json.put("page", page);
			// end_id is added only when given, so the server sees no end_id key at all for the
			// first fetch.
			if(end_id!=null){
				json.put("end_id", end_id);
			}
			String url = "https://www.groups-api.example/api/v3/groups/messages?AuthToken="+token;
			// The page and optional end_id travel as a JSON string handed to the GET task rather
			// than as query parameters.
			new HttpJSONGetTask(context, url, json.toString(), new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
				try {
					Log.i(TAG,"getMessages()->success-response:"+response.toString());
					JSONArray json=new JSONArray(response.toString());
					ArrayList<GroupMessages>messages=new ArrayList<GroupMessages>();
					// Unlike show(), null entries are not skipped; getJSONObject throws on any
					// element that is not an object, which ends in the parse-failure message.
					for(int i=0;i<json.length();i++){
						GroupMessages message=new GroupMessages();
						message.setModel(json.getJSONObject(i));
						messages.add(message);
						Log.i(TAG,  message.toString());
					}
					Log.i(TAG,"getMessages()->success-response->model:"+messages.toString());
					listener.onSuccess(messages);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG,"getMessages()->JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
				}
				
				@Override
				public void onError(Object response) {
					Log.i(TAG,"getMessages()->Error:"+response.toString());
					listener.onError("服务器连接失败，请稍后尝试");
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i(TAG,"getMessages()->Error:"+e.toString());
			listener.onError("数据解析失败，请重新尝试");
		}
	}
	/**
	 * 获得所有消息
	 * 
	 * @param listener
	 */
	public void getAllMessages(final RESTListener listener) {
		String url = "https://www.groups-api.example/api/v3/groups/messages/all?AuthToken="
				+ token;
		new HttpJSONGetTask(context, url, "",
				new RESTListener() {

					@Override
					public void onSuccess(Object response) {
						try {
							Log.i(TAG,"getMessages()->success-response:"+response.toString());
							JSONArray json=new JSONArray(response.toString());
							ArrayList<GroupMessages>messages=new ArrayList<GroupMessages>();
							for(int i=0;i<json.length();i++){
								GroupMessages message=new GroupMessages();
								// Entries here are mapped with setModel_check instead of setModel,
								// so the full message list is read with a different field mapping
								// than the paged one.
								message.setModel_check(json.getJSONObject(i));
								messages.add(message);
								Log.i(TAG,  message.toString());
							}
							Log.i(TAG,"getMessages()->success-response->model:"+messages.toString());
							listener.onSuccess(messages);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i(TAG,"getMessages()->JSONerror:"+e.toString());
							listener.onError("数据解析失败，请重新尝试");
						}
					}

					@Override
					public void onError(Object response) {
						Log.i(TAG,"getMessages()->Error:"+response.toString());
						listener.onError("服务器连接失败，请稍后尝试");
					}
				}).execute();
	}

	/**
	 * 删除群消息
	 * 
	 * @param id
	 * @param listener
	 */
	public void deleteMessage(String id, final RESTListener listener) {
		// The message id is put into the URL path, so the request body stays empty.
		String url = "https://www.groups-api.example/api/v3/groups/messages/" + id
				+ "?AuthToken=" + token;
		new HttpJSONPostTask(context, url, "",
				new RESTListener() {

					@Override
					public void onSuccess(Object response) {
						try {
							Log.i(TAG,"deleteMessages()->success-response:"+response.toString());
							JSONObject json=new JSONObject(response.toString());
							Message message =new Message();
							message.setModel(json);
							Log.i(TAG,"deleteMessages()->success-response-model:"+message.toString());
							// A zero error code maps to the delete-success text; other codes
							// forward the server message.
							switch(message.error){
							case 0:listener.onSuccess("删除成功"); break;
							default: listener.onError(message.message);break;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i(TAG,"deleteMessages()->response-JSONerror:"+e.toString());
							listener.onError("数据解析失败，请重新尝试");
						}
					}

					@Override
					public void onError(Object response) {
						Log.i(TAG,"deleteMessages()->error:"+response.toString());
						// Transport failures in both delete calls give a delete-specific retry
						// message rather than the generic connection one.
						listener.onError("删除失败，请重新尝试");
					}
				}).execute();
	}
	/**
	 * 批量删除群消息
	 * 
	 * @param listener
	 */
	public void deleteMessages(final RESTListener listener) {
		// No ids are sent, so which messages are removed is decided by the server for the token's
		// user.
		String url = "https://www.groups-api.example/api/v3/groups/messages?AuthToken=" + token;
		new HttpJSONPostTask(context, url, "",
				new RESTListener() {

					@Override
					public void onSuccess(Object response) {
						try {
						Log.i(TAG,"deleteMessages()->success-response:"+response.toString());
						JSONObject json=new JSONObject(response.toString());
						Message message =new Message();
						message.setModel(json);
						Log.i(TAG,"deleteMessages()->success-response-model:"+message.toString());
						switch(message.error){
						case 0:listener.onSuccess("删除成功"); break;
						default: listener.onError(message.message);break;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i(TAG,"deleteMessages()->response-JSONerror:"+e.toString());
						listener.onError("数据解析失败，请重新尝试");
					}
					}

					@Override
					public void onError(Object response) {
						Log.i(TAG,"deleteMessages()->error:"+response.toString());
						listener.onError("删除失败，请重新尝试");
					}
				}).execute();
	}
	/***
	 * 退出团队
	 * @param listener
	 */
	public void leave(final RESTListener listener) {
		String url = "https://www.groups-api.example/api/v3/groups/leave?AuthToken="
				+ token;
		// An empty POST body with only the token identifies the member leaving; error 0 in the
		// reply yields the leave-success text.
		new HttpJSONPostTask(context, url, "",	new RESTListener() {
			@Override
			public void onSuccess(Object response) {
				try {
					Log.i(TAG,"leave()->success-response:"+response.toString());
					JSONObject json=new JSONObject(response.toString());
					Message message =new Message();
					message.setModel(json);
					Log.i(TAG,"leave()->success-response-model:"+message.toString());
					switch(message.error){
					case 0:listener.onSuccess("退出团队成功"); break;
					default: listener.onError(message.message);break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG,"leave()->resonse-JSONerror:"+e.toString());
					listener.onError("数据解析失败，请重新尝试");
				}
				
			}

			@Override
			public void onError(Object response) {
				Log.i(TAG,"leave()->Error:"+response.toString());
				listener.onError("退出失败，请重新尝试");
			}
		}).execute();
	}

	/**
	 * Returns the page value as a string, the same form getMessages parses.
	 */
	public String getPage() {
		return page;
	}

	/**
	 * Accepts any string; getMessages later parses it as an integer, so the value must be numeric.
	 */
	public void setPage(String page) {
		this.page = page;
	}
	
}
