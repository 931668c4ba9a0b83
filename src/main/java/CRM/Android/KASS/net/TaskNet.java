/*
 * Client for a remote task REST service: each public method builds a request, sends it through one
 * of the asynchronous HTTP helper tasks and turns the JSON reply into a Task, a Message verdict or
 * a fixed error string for the caller's RESTListener. New, insert and query hand a parsed Task
 * straight to the listener; update and delete reduce the reply to success or failure through
 * Message.error. queryList works differently: it stores the parsed page in taskList and the count
 * in taskTotal and only signals "success", so callers read the results with getTaskList and
 * getTaskTotal after the callback fires. The page counter is shared state that every queryList
 * call advances.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Message;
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

public class TaskNet {

    /**
     * Appended as the AuthToken query parameter to every request URL; if it is never set, the
     * string "null" is sent.
     */
    String token = null;
    Context context;

    /**
     * This initialiser runs while context is still null, so an object built with the no-argument
     * constructor keeps the tag "null->TaskNet".
     */
    String TAG = context+"->TaskNet";

    //数据
    private List<Task> taskList;

    //任务总数
    private String taskTotal;

    //分页参数
    private String page = "0";

	//构造方法
    public TaskNet() {}

    //构造方法
    public TaskNet(Context _context, String _token) {
        // Runs the empty constructor; the field initialisers have already run before the body
        // below.
        this();
        token = _token;
        context = _context;
        // TAG is rebuilt here because its initialiser ran before context was assigned.
        TAG = context+"->TaskNet";
        page = "0";
    }

    /**
     * 任务--获取新任务
     *
     * @param listener
     */
    public void New(final RESTListener listener) {

        // Sends a GET with an empty body and parses the whole reply object as a single Task, which
        // is handed to the listener.
        String url = "https://www.crm-service.example/api/v3/tasks/new?AuthToken="+token;
        new HttpJSONGetTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Log.i(TAG, "New()->success-response:" + response.toString());
                    JSONObject json = new JSONObject(response.toString());
                    Task task = new Task();
                    task.setModel(json);
                    Log.i(TAG, "New()->success-response->model:" + task.toString());
                    // The listener receives a Task instance, not the raw response.
                    listener.onSuccess(task);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "New()->JSONerror:"+e.toString());
                    // Parse failures reach the listener only as a fixed message; the exception
                    // detail goes to the log alone.
                    listener.onError("数据解析失败，请重新尝试");
                }
            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "New()->Error:"+response.toString());
                // Every transport-level error is collapsed into one fixed message, and the
                // helper's response object is only logged.
                listener.onError("服务器连接失败，请稍后尝试");
            }
        }).execute();
    }

    /**
     * 任务--插入
     *
     * @param listener
     */
    public void insert(Task task, final RESTListener listener){

        // Creates a task with a POST; the body is the task's JSON wrapped as {"task": {...}}.
        String url = "https://www.crm-service.example/api/v3/tasks?AuthToken="+token;
        try {
            JSONObject jsonObject = task.toJSON();
            JSONObject jsono = new JSONObject();
            jsono.put("task", jsonObject);
            String jsonString = jsono.toString();
            Log.i(TAG, "insert()->request-json:"+jsonString);
            new HttpJSONPostTask(context, url, jsonString, new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        Log.i(TAG, "New()->success-response:" + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        // This local Task shadows the method's task parameter; the created record
                        // is rebuilt from the reply rather than copied from the argument.
                        Task task = new Task();
                        // The reply is expected to carry the created record under "message"; if
                        // that key is absent, get throws JSONException and the listener gets the
                        // parse-failure message.
                        JSONObject json1 = (JSONObject) json.get("message");
                        task.setModel(json1);
                        Log.i(TAG, "New()->success-response->model:" + task.toString());
                        listener.onSuccess(task);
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
            // A JSONException from toJSON or put is reported synchronously, before any request is
            // sent.
            e.printStackTrace();
            Log.i(TAG, "insert()->request-JSONError:"+e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    /**
     * 任务--更新
     *
     * @param id 普通编号
     * @param listener
     */
    public void update(String id, Task task, final RESTListener listener){
        // The id goes into the URL path as given, with no encoding.
        String url = "https://www.crm-service.example/api/v3/tasks/"+ id +"?AuthToken="+token;

        try {
            JSONObject jsonObject = task.toJSON();
            JSONObject jsono = new JSONObject();
            jsono.put("task", jsonObject);
            String json = jsono.toString();
            Log.i(TAG, "update()->request-json:" + json);
            // Sent as a PUT with the same {"task": {...}} wrapping that insert uses.
            new HttpJSONPutTask(context, url, json, new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        Log.i(TAG, "update()->success-response:" + response.toString());
                        JSONObject json = new JSONObject(response.toString());
                        Message message = new Message();
                        message.setModel(json);
                        Log.i(TAG, "update()->success-response-model:" + message.toString());
                        //根据error操作
                        switch (message.error) {
                            case 0:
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
                    Log.i(TAG, "update()->error:" + response.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "update()->request-error" + e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    /**
     * 任务--删除
     *
     * @param id 普通编号
     * @param listener
     */
    public void delete(String id, final RESTListener listener) {
        // Addresses the task by id in the path, the same way update does.
        String url = "https://www.crm-service.example/api/v3/tasks/"+ id +"?AuthToken="+token;
        // Sent through the POST helper with the bare id string as the body.
        new HttpJSONPostTask(context, url, id, new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Log.i(TAG, "delete()->success-response:" + response.toString());
                    JSONObject json = new JSONObject(response.toString());
                    Message message = new Message();
                    message.setModel(json);
                    Log.i(TAG, "delete()->success-response-model:" + message.toString());
                    //根据error操作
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
                    Log.i(TAG, "delete()->response-JSONerror:" + e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }
            }
            @Override
            public void onError(Object response) {
                Log.i(TAG, "delete()->error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        }).execute();
    }

	/**
	 * 任务--列表
	 *
	 * @param listener
	 */
	public void queryList(RESTListener listener){
        // Passes null so that no end_id parameter is added.
        queryList(null, listener);
    }

    /**
     * 任务--列表
     *
     * @param listener
     */
    public void queryList(String end_id, final RESTListener listener) {
        // The counter advances before the request and is never rolled back, so a failed request
        // still uses up a page number: the first call after construction sends "1", the next sends
        // "2". A page value that is not numeric, set through setPage, throws
        // NumberFormatException, which the JSONException handler below does not catch.
        page = Integer.parseInt(page)+1+"";
        try {
            JSONObject jsono = new JSONObject();
            // The paging parameters are passed as the body argument of the GET helper; how they
            // reach the server is decided inside HttpJSONGetTask.
            jsono.put("page", page);
            if(end_id!=null)
                jsono.put("end_id", end_id);
            String url = "https://www.crm-service.example/api/v3/tasks?AuthToken="+token;
            new HttpJSONGetTask(context, url, jsono.toString(), new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        // A fresh list is made on every success, so earlier pages are discarded
                        // rather than appended. If parsing fails partway through, the list holds
                        // only the tasks parsed before the failure.
                        taskList = new ArrayList<Task>();
                        JSONObject jsono = new JSONObject(response.toString());
                        //设置总数
                        taskTotal = jsono.getString("total");
                        Log.i(TAG, "queryList()->success-response:" + jsono.toString());
                        // The "list" value is turned back into a string and reparsed as a
                        // JSONArray.
                        JSONArray array = new JSONArray(jsono.get("list").toString());
                        Log.i(TAG, "queryList()->success-response-JSONList:" + array.toString());

                        //遍历List
                        Task task = null;
                        JSONObject json = null;
                        for (int i = 0, s = array.length(); i < s; i++) {
                            task = new Task();
                            json = array.getJSONObject(i);
                            task.setModel(json);
                            taskList.add(task);
                            Log.i(TAG, "queryList()->success-response-JSONList("+i+"):" + task.toString());
                        }
                        Log.i(TAG, "queryList()->success-response-models:" + taskList.toString());
                        // Only the string "success" is passed on; the tasks themselves are read
                        // through getTaskList.
                        listener.onSuccess("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "queryList()->response-JSONerror:"+e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }
                }
                @Override
                public void onError(Object response) {
                    Log.i(TAG, "queryList()->error:" + response.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "queryList()->response-JSONerror:"+e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    /**
     * 任务--查询
     *
     * @param id 编号
     * @param listener
     */
    public void query(String id, final RESTListener listener) {
        // Fetches one task by id with an empty-body GET and hands the parsed Task to the listener.
        String url = "https://www.crm-service.example/api/v3/tasks/"+ id +"?AuthToken="+token;
        new HttpJSONGetTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Log.i(TAG, "query()->success-response:" + response.toString());
                    JSONObject json = new JSONObject(response.toString());
                    Task task = new Task();
                    task.setModel(json);
                    Log.i(TAG, "query()->success-response-model:" + task.toString());
                    listener.onSuccess(task);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "query()->JSONerror:" + e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }
            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "query()->error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        }).execute();
    }

    //get&set
    public List<Task> getTaskList() {
        // Returns null until a queryList call has succeeded.
        return taskList;
    }

    public void setTaskList(List<Task> taskList) {
        this.taskList = taskList;
    }

    public String getTaskTotal() {
        return taskTotal;
    }

    public void setTaskTotal(String taskTotal) {
        this.taskTotal = taskTotal;
    }

    public String getPage() {
        return page;
    }

    /**
     * Because queryList increments before sending, setting "0" makes the next call request page 1.
     */
    public void setPage(String page) {
        this.page = page;
    }
}
