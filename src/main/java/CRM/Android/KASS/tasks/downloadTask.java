/*
 * Downloads an image over HttpURLConnection in the background and decodes it into a Bitmap,
 * optionally as a conditional request. A second argument is sent as if-modified-since, and the
 * server's last-modified header is then kept in lastModified_new. onPostExecute stores that value
 * through ImageSaveMethod before notifying the listener. A 304 status gives onError with the
 * status, a decoded bitmap gives onSuccess, and anything else gives onError with a message.
 */
package CRM.Android.KASS.tasks;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.util.ImageSaveMethod;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class downloadTask extends AsyncTask<String, Integer, Bitmap>{
		
		
			private String TAG = "ImageTask";
			/**
			 * Stays -1 when the request fails before a status is read, so such failures never look
			 * like 304.
			 */
			private int statusCode =-1;
			protected RESTListener listener;
			private String lastModified_new;
			
			public downloadTask(RESTListener listener) {
				super();
				this.listener = listener;
			}

			@Override
			protected void onPostExecute(Bitmap response) {
				 if(lastModified_new!=null){
					  ImageSaveMethod.setLastModified(lastModified_new);
				 }
				if(statusCode==HttpURLConnection.HTTP_NOT_MODIFIED){
					 listener.onError(statusCode);
				   }else{
					   if(response!=null){
					    	 listener.onSuccess(response);
					     	}else{
					    	 listener.onError("获取头像失败");
					     }
				   }
			}

			@Override
			protected Bitmap doInBackground(String... urls) {
			
				Bitmap bmp = null;
				try {
					// An empty urls array throws here; the catch below leaves bmp null, so
					// onPostExecute reports the error message.
					Log.i(TAG, "头像url : " + urls[0]);
						if(urls.length == 1){
					    	 bmp = getUrlImage(urls[0]);
					    }else{
					    	 bmp = getUrlImage(urls[0],urls[1]);
					    }
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e){
					e.printStackTrace();
				}catch (IndexOutOfBoundsException e){
					e.printStackTrace();
				}catch (Throwable e){
					// any other failure leaves bmp null
				}
				return bmp;
			}	
			
			private Bitmap getUrlImage(String url) throws IOException {
				 return getUrlImage(url, null);
			}
		    
		    private Bitmap getUrlImage(String url,String lastModified)throws IOException{
		    	new MyApp();
		    	URL imageUrl = new URL(url);
		        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
		        // 5000 ms bounds only the connect step; no read timeout is set for the body.
		        conn.setConnectTimeout(5000);
		        if(lastModified!=null){
		        	conn.addRequestProperty("if-modified-since", lastModified);//实现验证步骤
		        }
		        conn.connect();
		        
		        //获取headerMap
		        Map<String,List<String>> headerMap = conn.getHeaderFields();
		        // The header is kept only for conditional requests, so a plain one-argument
		        // download never updates the stored value.
		        if(null!=headerMap&&headerMap.get("last-modified")!=null&&lastModified!=null){
		        	lastModified_new = headerMap.get("last-modified").get(0);//设置现在的头像修改时间，让下次头像更新时判断 
		        }
		        //获取请求返回的HTTP报头的状态码
		        statusCode = conn.getResponseCode();
		        //将HTTP返回值转化为Bitmap
		        InputStream is = null;
		        Bitmap bitmap;
		        try {
		        is = conn.getInputStream();
		        byte[] bt = this.getBytes(is);  
		        // decodeByteArray returns null for bytes it cannot decode, which ends in the
		        // error-message callback.
		        bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);  
		        } finally {
		        if (is != null) {
		        	is.close();
		        }
		        conn.disconnect();
		        }
		        
		        
		    	return bitmap;
		    }
		    

			private byte[] getBytes(InputStream is) throws IOException {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		        int len;  
		        byte[] buffer = new byte[1024];  
		   
		        // Copies the stream in chunks of up to 1024 bytes until read returns -1, e.g. a
		        // 2500-byte body can arrive as 1024, 1024 and 452 bytes.
		        while ((len = is.read(buffer, 0, buffer.length)) != -1) 
		        {  
		            baos.write(buffer, 0, len);  
		            baos.flush();  
		        }  
		        byte[] bt = baos.toByteArray();
		        
		        return bt;
			}
}
