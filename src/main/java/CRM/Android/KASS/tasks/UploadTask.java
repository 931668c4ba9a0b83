/*
 * Shrinks a bitmap to 170 by 170 and saves it as a timestamp-named PNG under localImageURL. It
 * then converts that file to a string while pushing progress to the bar, and sends it as an Image
 * JSON entity through HttpJSONPostTask (httpHead 1) or HttpJSONPutTask (httpHead 2). The response
 * listener reads the server's image name from the JSON "message" field, renames the local file to
 * match and shows a rounded copy in the ImageView. For httpHead 2 it also stores that name as the
 * account's image URL. Failures hide the bar and show a toast through MyApp.
 */
package CRM.Android.KASS.tasks;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Image;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.BitmapManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<Void, Integer, Void> {
	private String TAG = "UploadTask";
	public String httpImageURL;
	public String localImageURL;
	/**
	 * 1 selects a POST upload, and 2 a PUT that also updates the account image; any other value
	 * builds the entity but sends no request.
	 */
	public int httpHead;
	public Bitmap bitmap;//Bitmap对象
	public ProgressBar progressBar;//进度条
	public Context context;
	public ImageView imageView;
	public Activity activity;
	
	/**
	 * @param progressBar 进度条
	 * @param localImageURL 图片在本地存储位置
	 * @param httpImageURL 上传地址
	 * @param httpHead 上传方式
	 * @param bitmap
	 * @param context 上下文Context
	 * @param imageView 图片框
	 * @param activity 当前Activity
	 */
	public UploadTask(ProgressBar progressBar,
			String localImageURL,String httpImageURL,int httpHead,
			Bitmap bitmap,Context context,
			ImageView imageView,Activity activity){
		
		this.localImageURL = localImageURL;
		this.httpImageURL = httpImageURL;
		this.httpHead = httpHead;
		this.bitmap = bitmap;
		this.progressBar = progressBar;
		this.context = context;
		this.imageView = imageView;
		this.activity = activity;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Receives the integers that bitmapToString reports through publishProgress while
		// encoding.
		progressBar.setProgress(values[0]);
	}

	/**
	 * Nothing happens here; the outcome is handled by the upload listener built in doInBackground.
	 */
	@Override
	protected void onPostExecute(Void result) {
	}

	@Override
	protected void onPreExecute() {
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onCancelled() {
		progressBar.setProgress(0);
		progressBar.setVisibility(View.INVISIBLE);
		((MyApp)activity.getApplication()).showToastMessage("图片上传失败，请稍后重新尝试");
	}

	@Override
	protected Void doInBackground(Void... params) {
		//1.进行压缩
		bitmap = BitmapManager.zoomBitmap(bitmap,170,170);
		Log.i(TAG, "upload()->zoombitmap():"+bitmap.toString());
		
		//2.保存在本地
		final String olderImageName = System.currentTimeMillis()+".png";
		boolean k = BitmapManager.savePNG_After(bitmap, localImageURL+olderImageName);
		Log.i(TAG, "upload()->savePNG:"+k);
		if(!k){//本地已经存在这样的图片名
			// cancel(false) routes completion to onCancelled, which resets and hides the bar and
			// shows the failure toast.
			cancel(false);
			return null;
		}
		
		String stream = null;
		try {
			stream = BitmapManager.bitmapToString(localImageURL+olderImageName, new RESTListener() {
				
				@Override
				public void onSuccess(Object object) {
					int i = (Integer) object;
					UploadTask.this.publishProgress(i);
				}
				
				@Override
				public void onError(Object object) {
				}
			});
			Log.i(TAG, "upload()->getStream():"+stream);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "upload()->bitmapToString():"+e.toString());
		}
			//(2)创建Image对象准备上传
		Image image = new Image();
		image.name = olderImageName;
		image.setContent(stream);
		
		RESTListener listener = new RESTListener() {
			
			@Override
			public void onSuccess(Object object) {
				try {
					//5.接受服务器返回的图片名
					JSONObject message = new JSONObject(object.toString());
					// A missing "message" key yields null, which is then used for the account URL
					// and for the new file name.
					String getJson = message.has("message") ? message.getString("message") : null;

					
					//(1)如果用户修改了头像就上传服务器,更新内存数据
					if(2==httpHead){
						Account account = ((MyApp)activity.getApplication()).getAccount();
						account.user.image_url = getJson;
						((MyApp)activity.getApplication()).setAccount(account);
					}
					//6.对本地图片进行重命名
					String newImageName = BitmapManager.nameChange(getJson);
					Log.i(TAG, "olderImageName:"+olderImageName+",newImageName:"+newImageName);
					// The rename result is only logged; the display step below reads from the new
					// name either way.
					boolean updata_LocalImage_URL = new File(localImageURL+olderImageName).renameTo(new File(localImageURL+newImageName));
					Log.i(TAG, "updata_LocalImage_URL:"+updata_LocalImage_URL);
					
					//7.在ImageView上显示本地图片
					Bitmap b = BitmapManager.getLocalBitmap(localImageURL+newImageName);
					b = BitmapManager.getRoundBitmap(b);
					if(2==httpHead){
						imageView.setImageBitmap(b);
						progressBar.setVisibility(View.GONE);
						
					}
					if(1==httpHead){
						progressBar.setVisibility(View.GONE);
						imageView.setImageBitmap(b);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "JSONException:"+e.toString());
					progressBar.setVisibility(View.GONE);
					if(2==httpHead){
						((MyApp)activity.getApplication()).showToastMessage("图片上传失败，请稍后重新尝试");
					}
					if(1==httpHead){
						((MyApp)activity.getApplication()).showToastMessage("图片上传失败，稍后请重新尝试");
					}
				}
				
			}
			
			@Override
			public void onError(Object object) {
				Log.i(TAG, "upload()->onError:"+object.toString());
				progressBar.setVisibility(View.GONE);
				((MyApp)activity.getApplication()).showToastMessage("图片上传失败，连接出错");
				
			}
		};
		
		//4.转移Json实体上传
		JSONObject o;
		try {
			o = image.toJSON();
			String js = o.toString();
			// The request task is started from this background thread and doInBackground returns
			// right away, so the outcome arrives only through the listener.
			if(2==httpHead){//HttpJSONPutTask
				HttpJSONPutTask task = new HttpJSONPutTask(context, httpImageURL,
						js,listener);
				task.execute();
			}
			if(1==httpHead){//HttpJSONPostTask
				HttpJSONPostTask task = new HttpJSONPostTask(context, httpImageURL,
						js,listener);
				task.execute();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
