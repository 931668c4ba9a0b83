/*
 * Sends the index screen's HTTP requests and turns each JSON reply into a RESTListener callback.
 * These cover the check-in count and check-in, the timer-shaft list and its reordering, and the
 * customer-sea list with its pick, cancel and throw actions. Each public method builds a URL with
 * the auth token as a query value, hands it and an optional JSON body to a GET, POST or PUT task,
 * and calls execute(). The task reports back through an inner listener, which logs the reply,
 * parses it and calls onSuccess or onError on the caller's listener; transport errors become a
 * fixed retry text. Only timerShafts keeps its results on the instance, in fields that the getters
 * read after its callback.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.TimerShafts;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 首页（I）相关网络请求
public class IndexNet {
    /**
     * Passed to every task constructor; it stays null when the no-argument constructor is used.
     */
    Context context;                            //上下文
    /**
     * Appended to every URL as the AuthToken query value; with the no-argument constructor it
     * stays null, and string concatenation writes the text null there.
     */
    String token = null;                        //Token
    /**
     * Field initializers run before the constructor body, so context is still null here and the
     * tag reads "null->IndexNet"; the two-argument constructor rebuilds it once context is set.
     */
    String TAG= context + "->IndexNet";         //Tag标签
    /**
     * Replaced by a new list at the start of every successful timerShafts reply, so a caller
     * holding the old reference keeps the earlier page.
     */
    private List<TimerShafts> timerShaftsList;  //预告轴列表
    /**
     * Holds the "total" value of the last timer-shaft reply as a string, unparsed.
     */
    private String timerShaftsTotal;            //预告轴总量
    /**
     * Sent as the "page" field of the timer-shaft request; it must parse as an int or timerShafts
     * throws before sending.
     */
    private String page="0";                        //预告轴页码
    /**
     * Filled from "click_count" of the last timer-shaft reply through its setter.
     */
    private String timerShaftsClick_count;

    /**
     * Leaves context and token null; page already holds "0" from its initializer.
     */
    public IndexNet(){
        this.page="0";
    }
    /**
     * Chains to the no-argument constructor first, then sets token and context and recomputes TAG
     * with the real context.
     */
    public IndexNet(Context context,String token){
        this();
        this.token=token;
        this.context=context;
        this.TAG= context + "->IndexNet";
        this.page="0";
    }


    //网络请求 -> 首页签到数量
    public void checkCount(final RESTListener listener){
        // GET with an empty body.
        String url = "https://www.crm-service.example/api/v3/index/checks/count?AuthToken=" + token;
        (new HttpJSONGetTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                Log.i(TAG, "checkCount()->success-response:" + response.toString());
                // Passes the reply on as received, with no JSON check, unlike check().
                listener.onSuccess(response);
            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "checkCount()->Error:" + response.toString());
                // The caller gets only this fixed text; the task's own error object reaches only
                // the log.
                listener.onError("服务器连接失败，请稍后尝试");
            }
        })).execute();
    }

    //网络请求 -> 首页签到
    public void check(final RESTListener listener){
        String url = "https://www.crm-service.example/api/v3/index/checks?AuthToken=" + token;
        (new HttpJSONPostTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                Log.i(TAG, "check()->success-response:" + response.toString());
                try {
                    // Reads the keys directly, so a reply missing "error" or "message", or with a
                    // non-integer error, throws and ends in the parse-failure text.
                    JSONObject json = new JSONObject(response.toString());
                    Message message = new Message();
                    message.error = json.getInt("error");
                    message.message = json.getString("message");
                    // Only error 0 counts as success; any other value, including negatives, sends
                    // the server's message to onError.
                    if(message.error==0){//签到成功
                        listener.onSuccess(message.message);
                    }else{//签到失败
                        listener.onError(message.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("数据解析失败，请重新尝试");
                }
            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "check()->Error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        })).execute();
    }

    //网络请求 -> 获取首页预告轴列表
    public void timerShafts(final RESTListener listener){
        // Delegates with no end_id, so the request body carries only the page.
        timerShafts(null,listener);
    }
    public void timerShafts(String end_id,final RESTListener listener){
        // The round trip through int normalises the stored page, e.g. "007" becomes "7"; a
        // non-numeric page throws NumberFormatException, which the JSONException catch below does
        // not handle.
        int n=Integer.parseInt(page);
        page=Integer.toString(n);
        try{
            JSONObject json=new JSONObject();
            json.put("page",page);
            // end_id is left out of the body, not sent as null, when absent.
            if(end_id!=null){
                json.put("end_id",end_id);
            }
            String url = "https://www.crm-service.example/api/v3/index/timer_shafts?AuthToken=" + token;
            (new HttpJSONGetTask(context, url, json.toString(), new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject json = null;
                    JSONArray jsona = null;
                    try {
                        // Reset before parsing: if a later step throws, the field keeps an empty
                        // or partial list and timerShaftsTotal may already hold the new total,
                        // while the caller receives onError.
                        timerShaftsList=new ArrayList<TimerShafts>();
                        json=new JSONObject(response.toString());
                        timerShaftsTotal=json.getString("total");
                        setTimerShaftsClick_count(json.getString("click_count"));
                        Log.i(TAG, "timerShafts()->success-response:" + json.toString());
                        // "list" is read as any value and reparsed from its string form, so it
                        // must serialise to a JSON array or parsing fails.
                        jsona = new JSONArray(json.get("list").toString());
                        Log.i(TAG, "timerShafts()->success-response-JSONList:" + jsona.toString());
                        int size = jsona.length();
                        for (int i = 0; i < size; i++) {
                            TimerShafts timerShafts=new TimerShafts();
                            // Reuses json for each item; the outer reply object is no longer
                            // needed once total, click_count and list are read.
                            json = jsona.getJSONObject(i);
                            timerShafts.setModel(json);
                            timerShaftsList.add(timerShafts);
                            Log.i(TAG, "timerShafts()->success-response-JSONList("+i+"):" + timerShafts.toString());
                        }
                        Log.i(TAG, "timerShafts()->success-response-models:" + timerShaftsList.toString());
                        // The caller receives only the marker "success"; the data must be read
                        // with getTimerShaftsList, getTimerShaftsTotal and
                        // getTimerShaftsClick_count after this callback.
                        listener.onSuccess("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "timerShafts()->response-JSONerror:" + e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }

                }

                @Override
                public void onError(Object response) {
                    Log.i(TAG, "timerShafts()->error:" + response.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            })).execute();
        }catch(JSONException e){
            e.printStackTrace();
            Log.i(TAG, "timerShafts()->response-JSONerror:" + e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    //网络请求 -> 升序预告轴
    public void checkOrderUp(String id,final RESTListener listener){
        // PUT with body {"id": id}; checkOrderDown repeats this method with the down path.
        String url = "https://www.crm-service.example/api/v3/index/timer_shafts/up?AuthToken=" + token;
        try {
            JSONObject json=new JSONObject();
            json.put("id",id);
            (new HttpJSONPutTask(context, url, json.toString(), new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject json=null;
                    try {
                        Log.i(TAG, "checkOrderUp()->success-response:" + response.toString());
                        json=new JSONObject(response.toString());
                        Message message=new Message();
                        // Message.setModel fills error and message from the reply, and a
                        // JSONException thrown there leads to the parse-failure text.
                        message.setModel(json);
                        Log.i(TAG, "checkOrderUp()->success-response-model:" + message.toString());
                        // Three outcomes: 0 sends the server's message to onSuccess, 1 sends it to
                        // onError, and any other code, e.g. 2, is reported with the generic
                        // connection-failure text instead of the server's message.
                        if(message.error==0){//成功
                            listener.onSuccess(message.message);
                        }else if(message.error==1){//失败
                            listener.onError(message.message);
                        }else{//未知错误
                            listener.onError("服务器连接失败，请稍后尝试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "checkOrderUp()->JSONerror:" + e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }

                }

                @Override
                public void onError(Object response) {
                    Log.i(TAG, "checkOrderUp()->error:" + response.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            })).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "checkOrderUp()->JSONerror:" + e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    //网络请求 -> 降序预告轴
    public void checkOrderDown(String id,final RESTListener listener){
        // Same flow as checkOrderUp with only the endpoint path changed; keep the two in step when
        // changing reply handling.
        String url = "https://www.crm-service.example/api/v3/index/timer_shafts/down?AuthToken=" + token;
        try {
            JSONObject json=new JSONObject();
            json.put("id",id);
            (new HttpJSONPutTask(context, url, json.toString(), new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    JSONObject json=null;
                    try {
                        Log.i(TAG, "checkOrderDown()->success-response:" + response.toString());
                        json=new JSONObject(response.toString());
                        Message message=new Message();
                        message.setModel(json);
                        Log.i(TAG, "checkOrderDown()->success-response-model:" + message.toString());
                        // Same mapping as checkOrderUp: 0 succeeds, 1 fails with the server's
                        // text, any other code gets the generic text.
                        if(message.error==0){//成功
                            listener.onSuccess(message.message);
                        }else if(message.error==1){//失败
                            listener.onError(message.message);
                        }else{//未知错误
                            listener.onError("服务器连接失败，请稍后尝试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "checkOrderDown()->JSONerror:" + e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }

                }

                @Override
                public void onError(Object response) {
                    Log.i(TAG, "checkOrderDown()->error:" + response.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            })).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "checkOrderDown()->JSONerror:" + e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    //网络请求 -> 获取公海客户列表
    public void allCustomerSea(String end_id, final RESTListener listener){
        String url = "https://www.crm-service.example/api/v3/index/customers/sea?AuthToken=" + token;
        (new HttpJSONGetTask(context, url, end_id == null ? "" : "{\"end_id\":" + end_id + "}", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json = null;
                JSONArray jsona = null;
                try {
                    ArrayList<Customer> cglist = new ArrayList<Customer>();
                    // Expects the whole reply to be a JSON array, unlike timerShafts, which reads
                    // an object with a list field; an object reply throws and ends in the
                    // parse-failure text.
                    jsona = new JSONArray(response.toString());
                    Log.i(TAG, "allCustomerSea()->success-response-JSONList:" + jsona.toString());
                    int size = jsona.length();
                    for (int i = 0; i < size; i++) {
                        Customer customer = new Customer();
                        json = jsona.getJSONObject(i);
                        // Each array element is mapped through Customer.setModel; one bad element
                        // aborts the whole list.
                        customer.setModel(json);
                        cglist.add(customer);
                        Log.i(TAG, "allCustomerSea()->success-response-JSONList(" + i + "):" + customer.toString());
                    }
                    Log.i(TAG, "allCustomerSea()->success-response-models:" + cglist.toString());
                    // The parsed list goes straight to the caller as an ArrayList<Customer>, and
                    // nothing is stored on the instance.
                    listener.onSuccess(cglist);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "allCustomerSea()->response-JSONerror:" + e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }

            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "allCustomerSea()->error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        })).execute();
    }

    //网络请求 -> 查找Id的客户
    public void findSeaCustomer(String id,final RESTListener listener) {
        // The id is placed in the URL path as given, with no encoding; the request is a GET with
        // an empty body.
        String url = "https://www.crm-service.example/api/v3/index/customers/check/" + id + "?AuthToken=" + token;
        (new HttpJSONGetTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json=null;
                try {
                    json=new JSONObject(response.toString());
                    Message message=new Message();
                    message.setModel(json);
                    Log.i(TAG, "findSeaCustomer()->onSuccess:" + message.toString());
                    // error 0 sends the server's message to onSuccess; any other value sends it to
                    // onError.
                    if(message.error==0){//查找成功
                        listener.onSuccess(message.message);
                    }else{//查找失败
                        listener.onError(message.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "findSeaCustomer()->JSONerror:" + e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }

            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "findSeaCustomer()->error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        })).execute();
    }

    //网络请求 -> 领取公海客户
    public void getSeaCustomer(String id,final RESTListener listener){
        new JSONObject();
        // The id goes into the URL path, and the PUT carries an empty body.
        String url = "https://www.crm-service.example/api/v3/index/customers/pick/"+id+"?AuthToken=" + token;
        (new HttpJSONPutTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json=null;
                try {
                    json=new JSONObject(response.toString());
                    Message message=new Message();
                    message.setModel(json);
                    // On error 0 the caller gets a fixed success text instead of the server's
                    // message; failures still pass the server's message.
                    if(message.error==0){//获取成功
                        listener.onSuccess("获取成功");
                    }else{//获取失败
                        listener.onError(message.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "getSeaCustomer()->JSONerror:" + e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }

            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "getSeaCustomer()->error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        })).execute();
    }

    //网络请求 -> 删除公海客户
    public void deleteSeaCustomer(String id,final RESTListener listener){
        // Same pattern as getSeaCustomer with the cancel path: id in the URL, empty PUT body.
        String url = "https://www.crm-service.example/api/v3/index/customers/cancel/"+id+"?AuthToken=" + token;
        (new HttpJSONPutTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject json=null;
                try {
                    json=new JSONObject(response.toString());
                    Message message=new Message();
                    message.setModel(json);
                    // Success again yields a fixed text; any non-zero error passes the server's
                    // message to onError.
                    if(message.error==0){//移除成功
                        listener.onSuccess("移除成功");
                    }else{//移除失败
                        listener.onError(message.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "deleteSeaCustomer()->JSONerror:" + e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }

            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "deleteSeaCustomer()->error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        })).execute();
    }

    //网络请求 -> 抛出客户
    public void addSeaCustomer(String id,final RESTListener listener){
        // Same pattern with the throw path: id in the URL, empty PUT body.
        String url = "https://www.crm-service.example/api/v3/index/customers/throw/"+id+"?AuthToken=" + token;
        (new HttpJSONPutTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Message message=new Message();
                    message.setModel(new JSONObject(response.toString()));
                    Log.i(TAG, "addSeaCustomer()->success-response-model:" + message.toString());
                    // error 0 gives a fixed success text; any other value gives the server's
                    // message through onError.
                    if(message.error==0){//抛出成功
                        listener.onSuccess("客户抛出成功");
                    }else{//抛出失败
                        listener.onError(message.message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "addSeaCustomer()->JSONerror:" + e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }

            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "addSeaCustomer()->error:" + response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        })).execute();
    }



    //------------getter、setter-----------//
    public List<TimerShafts> getTimerShaftsList() {
        // Null until the first timerShafts reply is received; afterwards it holds only the last
        // page's entries.
        return timerShaftsList;
    }

    public void setTimerShaftsList(List<TimerShafts> timerShaftsList) {
        this.timerShaftsList = timerShaftsList;
    }

    public String getTimerShaftsTotal() {
        // Holds the total as the server sent it; callers must parse it themselves.
        return timerShaftsTotal;
    }

    public void setTimerShaftsTotal(String timerShaftsTotal) {
        this.timerShaftsTotal = timerShaftsTotal;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        // Takes effect on the next timerShafts call and must be integer text, or that call throws
        // NumberFormatException.
        this.page = page;
    }

    public String getTimerShaftsClick_count() {
        // Null until the first timer-shaft reply has been parsed past its click_count key.
        return timerShaftsClick_count;
    }

    public void setTimerShaftsClick_count(String timerShaftsClick_count) {
        this.timerShaftsClick_count = timerShaftsClick_count;
    }
}
