/*
 * Client for the current user's account endpoints: profile fetch and update, the forgot-password
 * and password-reset steps, organisation info, and avatar upload and download. The JSON methods
 * share one pattern: build the request JSON, send it through an asynchronous GET or PUT helper,
 * then map the reply to a model object or to a Message verdict for the caller's RESTListener.
 * Parse and transport failures are reduced to fixed messages. Avatar work is handed entirely to
 * ImageSaveMethod, which updates the given views. The usual order is forgotPassword, which
 * requests a code for a phone number, followed by retrievalPassword, which submits that code
 * together with the new password.
 */
package CRM.Android.KASS.net;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Message;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.tasks.HttpJSONGetTask;
import CRM.Android.KASS.tasks.HttpJSONPutTask;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;
import CRM.Android.KASS.views.PreferenceItem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoNet {

    String token = null;
    Context context;

    /**
     * Built from the context's string form in the constructor and used as the log tag.
     */
    String TAG;

    //构造方法
    public UserInfoNet(Context _context, String _token) {
        token = _token;
        context = _context;
        TAG = context+"->UserInfoNet";
    }

    /**
     * UserInfo--获取用户信息
     *
     * @param listener
     */
    public void New(final RESTListener listener) {

        // Reads the user profile with an empty-body GET and maps it through setModel_profile
        // rather than setModel.
        String url = "https://www.crm-service.example/api/v3/user_info?AuthToken="+token;
        new HttpJSONGetTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Log.i(TAG, "New()->success-response:" + response.toString());
                    JSONObject json = new JSONObject(response.toString());
                    UserInfo userInfo = new UserInfo();
                    userInfo.setModel_profile(json);
                    Log.i(TAG, "New()->success-response->model:" + userInfo.toString());
                    listener.onSuccess(userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "New()->JSONerror:"+e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }
            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "New()->Error:"+response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        }).execute();
    }

    /**
     * userInfo--更新
     *
     * @param listener
     */
    public void update(UserInfo userInfo, final RESTListener listener){
        //不需要ID
        userInfo.setId(null);

        String url = "https://www.crm-service.example/api/v3/user_info?AuthToken="+token;

        try {
            // Because the id was cleared just above, toJSON is built without it; the caller's
            // UserInfo object keeps the null id afterwards.
            JSONObject jsonObject = userInfo.toJSON();
            JSONObject jsono = new JSONObject();
            // Wrapped as {"user_info": {...}} for the PUT.
            jsono.put("user_info", jsonObject);
            String json = jsono.toString();
            Log.i(TAG, "update()->request-json:" + json);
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
                                listener.onSuccess("修改个人信息成功");
                                break;
                            case 1:
                                listener.onSuccess(message.message);
                                break;
                            default:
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
     * 忘记密码
     *
     * @param listener
     */
    public void forgotPassword(String phone,final RESTListener listener){

        // Sends the phone number as the body argument of a GET, with the token still in the query
        // string.
        String url = "https://www.crm-service.example/api/v3/user_info/forget?AuthToken="+token;

        try {
            JSONObject jsono = new JSONObject();
            jsono.put("phone", phone);
            String json = jsono.toString();
            Log.i(TAG, "forgotPassword()->request-json:" + json);
            new HttpJSONGetTask(context, url, json, new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    Log.i(TAG, "forgotPassword()->response : " + response.toString());
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        Message message = new Message();
                        message.setModel(json);
                        // On error 0 the server's message itself is passed to onSuccess, not a
                        // fixed text.
                        if (message.error == 0) {
                            listener.onSuccess(message.message);
                        } else {
                            listener.onError(message.message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "forgotPassword()->JSONerror:"+e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }
                }

                @Override
                public void onError(Object response) {
                    Log.i(TAG, "forgotPassword()->Error:"+response.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "forgotPassword()->request-error" + e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }
    /**
     * 找回密码
     *
     * @param listener
     */
    public void retrievalPassword(String code,String phone,String password,final RESTListener listener){


        String url = "https://www.crm-service.example/api/v3/user_info/retrieval_password?AuthToken="+token;

        try {
             JSONObject jsono = new JSONObject();
            jsono.put("code", code);
            jsono.put("phone", phone);
            jsono.put("password", password);
            String json = jsono.toString();
            // Only the phone number is logged; the request JSON holding the code and password is
            // not logged.
            Log.i(TAG, "retrievalPassword()->request-phone:" + phone);
            new HttpJSONPutTask(context, url, json, new RESTListener() {
                @Override
                public void onSuccess(Object response) {
                    Log.i(TAG, "forgotPassword()->response : " + response.toString());
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        Message message = new Message();
                        message.setModel(json);
                        // Success is signalled with a fixed text; on failure the server's message
                        // is passed through.
                        if (message.error == 0) {
                            listener.onSuccess("修改密码成功");
                        } else {
                            listener.onError(message.message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "retrievalPassword()->JSONerror:"+e.toString());
                        listener.onError("数据解析失败，请重新尝试");
                    }
                }

                @Override
                public void onError(Object response) {
                    Log.i(TAG, "retrievalPassword()->error:"+response.toString());
                    listener.onError("服务器连接失败，请稍后尝试");
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "retrievalPassword()->request-error" + e.toString());
            listener.onError("数据解析失败，请重新尝试");
        }
    }

    /**
     * 获取机构信息
     *
     * @param listener
     */
    public void organizationInfo( final RESTListener listener){

        // The organisation reply is mapped into an Account model.
        String url = "https://www.crm-service.example/api/v3/user_info/organization?AuthToken="+token;
        new HttpJSONGetTask(context, url, "", new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    Log.i(TAG, "organizationInfo()->success-response:" + response.toString());
                    JSONObject json = new JSONObject(response.toString());
                    Account account=new Account();
                    account.setModel(json);
                    listener.onSuccess(account);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "organizationInfo()->JSONerror:"+e.toString());
                    listener.onError("数据解析失败，请重新尝试");
                }
            }

            @Override
            public void onError(Object response) {
                Log.i(TAG, "organizationInfo()->Error:"+response.toString());
                listener.onError("服务器连接失败，请稍后尝试");
            }
        }).execute();
    }

    /**
     * 上传头像
     * @param progressBar
     * @param bitmap 上传的图片
     * @param imageView 显示头像
     */
    public void updateAvatar(ProgressBar progressBar, Bitmap bitmap, ImageView imageView, final Activity activity) {

        // The upload, its progress display and the refresh of the image view are all performed by
        // ImageSaveMethod; this method takes no listener, so the caller learns the result only
        // through those views.
        String url = "https://www.crm-service.example/api/v3/user_info/avatar?AuthToken="+token;

        ImageSaveMethod imageNet = new ImageSaveMethod(Configuration.LOCAL_AVATAR_URL, 2, context);
        imageNet.upLoad(progressBar, bitmap, url,imageView,activity);
    }

    /**
     * 下载头像
     * @param imageView 显示头像
     */
    public void getAvatar(ImageView imageView, String imageName, RESTListener listener){
        // Logs the local avatar location that the fetch below reads from.
        Log.i(TAG, Configuration.LOCAL_AVATAR_URL);

        // Fetches the named image into the view and reports back through the listener.
        ImageSaveMethod imageNet = new ImageSaveMethod(Configuration.LOCAL_AVATAR_URL);
        imageNet.fetchImage(imageView,imageName,listener);
    }
    /**
     * 下载头像
     * @param imageView 显示头像
     */
    public void getAvatar(ImageView imageView, int resourceId, String imageName, RESTListener listener){

        // Same as the overload above, but also passes resourceId on to fetchImage.
        ImageSaveMethod imageNet = new ImageSaveMethod(Configuration.LOCAL_AVATAR_URL);
        imageNet.fetchImage(imageView,resourceId,imageName,listener);
    }
    /**
     * 下载头像
     * @param imageView 显示头像
     */
    public void getAvatar(PreferenceItem imageView, int resourceId, String imageName, RESTListener listener){

        // Same fetch, but the target is a PreferenceItem instead of an ImageView.
        ImageSaveMethod imageNet = new ImageSaveMethod(Configuration.LOCAL_AVATAR_URL);
        imageNet.fetchImage(imageView,resourceId,imageName,listener);
    }

}
