/*
 * Wraps the customer SMS endpoints of the CRM REST API in callback-style methods: each builds a
 * URL for a customer id with the stored token as the AuthToken query parameter, runs an HTTP JSON
 * GET or POST task, and turns the JSON reply into CustomerSMS or Message models before calling the
 * caller's RESTListener. Transport errors and JSON errors are both mapped to fixed user-facing
 * messages and never rethrown. queryList differs from the others: it keeps a page counter across
 * calls and stores the parsed page and total in fields, so callers read them through the getters
 * after onSuccess fires.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPostTask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSMSNet {
    String TAG = this.context + "->CustomerSMSNet";//log输出
    Context context;//上下文
    /**
     * Concatenated into every request URL, so an instance built with the no-argument constructor
     * sends the literal text "null" as AuthToken.
     */
    String token = null;//用户令牌
    /**
     * Written only by queryList's success callback, which replaces it with a fresh list on each
     * response; null until the first such response.
     */
    private List<CustomerSMS> customerSMSList;
    /**
     * Kept as the raw string from the response's "total" key, not parsed as a number.
     */
    private String customerSMSTotal;
    /**
     * Decimal page counter that queryList increments before each request, so starting from "0" the
     * first call asks for page "1" and the next for page "2".
     */
    private String page = "0";

    public CustomerSMSNet() {
    }

    public CustomerSMSNet(Context _context, String _token) {
        this();
        this.token = _token;
        this.context = _context;
    }

    /**
     * 新建
     *
     * @param id
     * @param listener
     */
    public void New(String id, final RESTListener listener) {
        // The id is the customer id and forms the path; the reply is one JSON object describing a
        // single SMS record.
        String url = "https://www.crm-service.example/api/v3/customers/" + id + "/customer_sms/new?AuthToken=" + token;

        // An empty string is passed as the request parameters, so this GET carries no extra data.
        HttpJSONGetTask goAddCustomerGroup = new HttpJSONGetTask(this.context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object model) {
                try {
                    Log.i(TAG,"New()->success-response:" + model.toString());
                    JSONObject jsono = new JSONObject(model.toString());
                    CustomerSMS customerSMSmodel = new CustomerSMS();
                    customerSMSmodel.setModel(jsono);
                    Log.i(TAG,"New()->success-response->model:"+customerSMSmodel.toString());
                    // The listener receives a CustomerSMS object here, while any failure gives it
                    // a plain message string.
                    listener.onSuccess(customerSMSmodel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG,"New()->JSONerror:"+e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }
            }
            @Override
            public void onError(Object model) {
                Log.i(TAG,"New()->Error:"+model.toString());
                // The transport error itself is only logged; the caller always gets the same fixed
                // connection-failure text.
                listener.onError("服务器连接失败，请稍后尝试");
            }
        });
        goAddCustomerGroup.execute();
    }

    /**
     * 新增
     *
     * @param customerSMS
     * @param listener
     */
    public void insert(CustomerSMS customerSMS, final RESTListener listener) {
        // customerSMS.getId() supplies the customer path segment, so the model must carry the
        // customer id before insert is called.
        String url = "https://www.crm-service.example/api/v3/customers/" + customerSMS.getId() + "/customer_sms?AuthToken=" + token;
        try {
            //API数据
            JSONObject jsono = customerSMS.toJSON();
            JSONObject requestJSON = new JSONObject();
            // The server expects the record nested under a "customer_sms" key rather than sent as
            // a bare object.
            requestJSON.put("customer_sms", jsono);
            String json = requestJSON.toString();
            Log.i(TAG,"insert()->request-json:"+json);
            HttpJSONPostTask goAddCustomerGroup = new HttpJSONPostTask(this.context, url, json, new RESTListener() {
                @Override
                public void onSuccess(Object model) {
                    try {
                        Log.i(TAG,"insert()->success-response:"+model.toString());
                        JSONObject jsonObject = new JSONObject(model.toString());
                        Message message = new Message();
                        message.setModel(jsonObject);
                        Log.i(TAG,"insert()->success-response-model:"+message.toString());
                        // An error code of 0 passes the server's message text to onSuccess, and
                        // any other code passes that same text to onError, so a request that
                        // reached the server can still end in onError.
                        switch (message.error) {
                            case 0: {
                                listener.onSuccess(message.message);
                                break;
                            }
                            default: {
                                listener.onError(message.message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG,"insert()->resonse-JSONerror:"+e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }
                }

                @Override
                public void onError(Object model) {
                    Log.i(TAG,"insert()->Error:"+model.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            });
            goAddCustomerGroup.execute();
        } catch (JSONException e) {
            // Reached only when building the request body fails, in which case no request is sent
            // and the caller gets the same parse-failure message used for bad responses.
            e.printStackTrace();
            Log.i(TAG,"insert()->request-JSONError:"+e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    /**
     * 获取所有
     * @param id
     * @param listener
     */
    public void queryAll(String id,final RESTListener listener)
    {
        String url = "https://www.crm-service.example/api/v3/customers/" + id + "/customer_sms/all?AuthToken=" + token;

        HttpJSONGetTask goQueryAllCustomerGroup = new HttpJSONGetTask(this.context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object model) {

                try {
                    ArrayList<CustomerSMS> cglist = new ArrayList<CustomerSMS>();
                    // queryAll expects the whole reply to be a top-level JSON array; a JSON object
                    // here throws JSONException and ends in the parse-failure message.
                    JSONArray jsonarr = new JSONArray(model.toString());
                    CustomerSMS cg = null;
                    JSONObject json = null;
                    Log.i(TAG,"queryAll()->success-response-JSONList:" + jsonarr.toString());
                    int s = jsonarr.length();
                    for (int i = 0; i < s; i++) {

                        cg = new CustomerSMS();
                        json = jsonarr.getJSONObject(i);
                        cg.setModel(json);
                        cglist.add(cg);
                        Log.i(TAG,"queryAll()->success-response-JSONList(" + i + "):" + cg.toString());
                    }
                    Log.i(TAG,"queryAll()->success-response-models:" + cglist.toString());
                    // The listener receives an ArrayList of CustomerSMS, which is empty when the
                    // server returns an empty array.
                    listener.onSuccess(cglist);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG,"queryAll()->response-JSONerror:"+e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }

            }

            @Override
            public void onError(Object model) {
                Log.i(TAG,"queryAll()->error:"+model.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        });


        goQueryAllCustomerGroup.execute();
    }

    /**
     * 查询客户短信(分页) 默认page++（自增1）并返回
     *
     * @param customerId 客户 id
     * @param listener
     */
    public void queryList(String customerId, final RESTListener listener){
        // Passing null for end_id leaves that key out of the request parameters entirely.
        this.queryList(customerId,null,listener);
    }

    /**
     * 查询客户短信(分页) 默认page++（自增1）并返回
     *
     * @param customerId 客户 id
     * @param end_id     已查询的最后一条记录的 id
     * @param listener
     */
    public void queryList(String customerId, final String end_id, final RESTListener listener) {

        // Integer.parseInt throws NumberFormatException, which nothing here catches, if setPage
        // stored non-numeric text. The counter is advanced before the request is built, so it
        // moves forward whether or not the request later succeeds; call setPage("0") to restart
        // from the first page.
        int page2 = Integer.parseInt(page);
        page2++;
        page = Integer.toString(page2);
        try {
            JSONObject json = new JSONObject();
            json.put("page", page);
            // end_id is added only when given, letting the server page from the last record the
            // caller already holds.
            if(end_id!=null)
                json.put("end_id", end_id);
            String url = "https://www.crm-service.example/api/v3/customers/" + customerId + "/customer_sms?AuthToken=" + token;

            HttpJSONGetTask goQueryCustomerGroup = new HttpJSONGetTask(this.context, url, json.toString(), new RESTListener() {
                @Override
                public void onSuccess(Object model) {
                    try {
                        // The list is replaced before parsing begins, so a JSONException partway
                        // through leaves the items parsed so far in customerSMSList.
                        customerSMSList = new ArrayList<CustomerSMS>();
                        JSONObject jsono = new JSONObject(model.toString());
                        // getString throws JSONException when "total" is missing, and this happens
                        // before "list" is read, so total is updated even if the list then fails
                        // to parse.
                        customerSMSTotal = jsono.getString("total");
                        Log.i(TAG,"queryList()->success-response:" + jsono.toString());
                        // "list" is fetched as a generic value and reparsed from its string form
                        // into a JSONArray.
                        JSONArray jsonarr = new JSONArray(jsono.get("list").toString());
                        CustomerSMS cg = null;
                        JSONObject json = null;
                        Log.i(TAG,"queryList()->success-response-JSONList:" + jsonarr.toString());
                        int s = jsonarr.length();
                        for (int i = 0; i < s; i++) {

                            cg = new CustomerSMS();
                            json = jsonarr.getJSONObject(i);
                            cg.setModel(json);
                            customerSMSList.add(cg);
                            Log.i(TAG,"queryList()->success-response-JSONList(" + i + "):" + cg.toString());
                        }
                        Log.i(TAG,"queryList()->success-response-models:" + customerSMSList.toString());
                        // Only the word "success" is passed on; the parsed page and the total are
                        // read afterwards through getCustomerSMSList and getCustomerSMSTotal.
                        listener.onSuccess("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG,"queryList()->response-JSONerror:"+e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }
                }

                @Override
                public void onError(Object model) {
                    Log.i(TAG,"queryList()->error:"+model.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            });
            goQueryCustomerGroup.execute();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG,"queryList()->response-JSONerror:"+e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    /**
     * Returns the list from the most recent queryList response, not an accumulation across pages.
     */
    public List<CustomerSMS> getCustomerSMSList() {
        return customerSMSList;
    }

    public void setCustomerSMSList(List<CustomerSMS> customerSMSList) {
        this.customerSMSList = customerSMSList;
    }

    public String getCustomerSMSTotal() {
        return customerSMSTotal;
    }

    public void setCustomerSMSTotal(String customerSMSTotal) {
        this.customerSMSTotal = customerSMSTotal;
    }

    public String getPage() {
        return page;
    }

    /**
     * Lets a caller reset or jump the counter that queryList increments; the value must parse as
     * an int.
     */
    public void setPage(String page) {
        this.page = page;
    }
}
