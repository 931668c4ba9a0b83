/*
 * Loads, caches and saves avatar, news and welcome images, and writes note images into local
 * folders. Each fetch method looks first in the shared MyApp cache keyed by the image name, then
 * in a file under localURL named by a BitmapManager name conversion, and otherwise downloads
 * through BitmapManager.getHttpBitmap, then scales, saves as PNG and caches the result. Downloaded
 * avatars are written to disk before they are shaped round or with rounded corners, so the shaping
 * is redone whenever the file is read back. Results go to an ImageView, a PreferenceItem or a
 * RESTListener, and a null or empty name is reported as "1001".
 */
package CRM.Android.KASS.util;

import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.tasks.UploadTask;
import CRM.Android.KASS.views.PreferenceItem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;

/**
 * Each instance holds a local folder and a remote base URL, and every constructor creates that
 * folder through BitmapManager.createFolder so later saves have a directory to write into.
 */
public class ImageSaveMethod {
	static  String TAG = "ImageNet";
	/**
	 * Read and written only through the getters and setters below; the fetch methods use their own
	 * sizes, such as 170 by 170 for downloads.
	 */
	private int width=70;
	private int height=70;
	private Context context;
	/**
	 * Defaults to 1 and is only passed on to UploadTask; only the constructor taking an int
	 * changes it.
	 */
	int HttpHead=1;
	/**
	 * Static, so one value is shared by all instances; the welcome download stores it in the
	 * "hearder" preferences under "last_modified".
	 */
	private  static String lastModified;
	/**
	 * Joined to converted file names by plain string concatenation, so any path separator has to
	 * be part of this value.
	 */
	private  String localURL=Configuration.LOCAL_WELCOME_URL;
	/**
	 * Download URLs are this base plus the image name, except in fetchImage_news, where the name
	 * alone is the URL.
	 */
	private  String httpHeadURL="http://www.imagehost.example/";
	MyApp myApp = new MyApp();
    
   /**
    * Uses the welcome folder and leaves context null; context is read only by upLoad and
    * fetchImage_welcome_Iswifi.
    */
   public  ImageSaveMethod(){
	   BitmapManager.createFolder(localURL);
   } 
    public  ImageSaveMethod(String localURL){
    	this.localURL= localURL;
    	BitmapManager.createFolder(localURL);
    }
    
    /**
     * Keeps the default download base URL and sets the HttpHead value that uploads pass on.
     */
    public  ImageSaveMethod(String localURL,int HttpHead,Context context){
    	this.localURL= localURL;
    	this.context = context;
    	this.HttpHead= HttpHead;
    	BitmapManager.createFolder(localURL);

    }
    /**
     * Keeps HttpHead at 1 and replaces the download base URL.
     */
    public  ImageSaveMethod(String localURL,String httpHeadURL,Context context){
    	this.localURL= localURL;
    	this.httpHeadURL= httpHeadURL;
    	this.context = context;
    	BitmapManager.createFolder(localURL);

    }
    /**
     * 上传图片
     */
    public void upLoad(ProgressBar progressBar,Bitmap bitmap,String httpImageURL,ImageView mImageView,Activity activity){
    	
    	// UploadTask does the upload; this method only builds it with this instance's folder,
    	// HttpHead and context and starts it.
    	new UploadTask(progressBar,localURL,httpImageURL,HttpHead,bitmap,context,mImageView,activity).execute();
    	
    }

	/**
	 * Shows a round avatar. A cache hit goes to the view, or to the listener when the view is
	 * null, and returns at once. A local file is read, rounded, shown and cached. Otherwise the
	 * image is downloaded, scaled, saved, rounded, shown, cached and passed to onSuccess. A null
	 * or empty name sets the user_img drawable and reports "1001".
	 */
	public void fetchImage(final ImageView imageView, final String imageName, final RESTListener listener){
		
		    Bitmap bitmap = null;
		    // The cache lookup runs before the name check, so a null or empty name is looked up in
		    // the cache first.
		    if (MyApp.getCache().isCached(imageName)) {
		    	if (imageView != null) {
		    		imageView.setImageBitmap(MyApp.getCache().get(imageName));
				} else {
					listener.onSuccess(MyApp.getCache().get(imageName));
				}
		       
				return;
		    }
	        if(imageName!=null&&!("").equals(imageName)){
	        	// nameChange gives the local file name, while the cache keeps the unconverted name
	        	// as its key.
	        	String cImageName =BitmapManager.nameChange(imageName);
	        	 Log.i(TAG, "downLoad()-cImageName:" + cImageName);
	        	
	        	//判断文件是否存在
	        	File imageFile = new File(localURL+cImageName);
	        	if(imageFile.exists()){
	        		bitmap =BitmapManager.getLocalBitmap(localURL+cImageName);
                    // The file holds the unshaped image, so rounding is applied after each read.
                    bitmap = BitmapManager.getRoundBitmap(bitmap);

	        		if (imageView != null) {
	        			imageView.setImageBitmap(bitmap);
						
					}
	    
	        	MyApp.getCache().put(imageName, bitmap);
	        	}else{
	        		final BitmapManager bm = new BitmapManager();
	        		// 缓存没有、本地没有下载图像后缓存
	        	 bm.getHttpBitmap(httpHeadURL + imageName,new RESTListener() {

						@Override
						public void onError(Object response) {
					
							listener.onError("获取头像失败");
						}

						@Override
						public void onSuccess(Object response) {
							Bitmap bitmap  =(Bitmap) response;
	        	     Log.i(TAG, "BitmapManager.GetNetBitmap()-response:"+response.toString());
	  			
	     			// Scaling comes before saving, so the file on disk is the zoomBitmap(170, 170)
	     			// copy rather than the server original.
	     			bitmap = BitmapManager.zoomBitmap(bitmap, 170, 170);
	     			String newImageName =BitmapManager.nameChange(imageName);
	     			// The view and cache are updated only after the PNG write succeeds; if the
	     			// save fails, the downloaded bitmap is dropped and an error is reported.
	     			if(BitmapManager.savePNG_After(bitmap, localURL+newImageName))
             {
            	 	 bitmap = BitmapManager.getRoundBitmap(bitmap);
	     				if (imageView != null) {
		        			
	     					imageView.setImageBitmap(bitmap);
		        		
						}
	     				// Cached under the original name so that the lookup at the top of the
	     				// method finds it next time.
	     				MyApp.getCache().put(imageName, bitmap);
	     				listener.onSuccess(bitmap);
                 }else{
    		    		listener.onError("获取头像失败");
                 }
				}	        		 
	           });
	        	}
	        }else{

        	if (imageView != null) {
        		imageView.setImageResource(R.drawable.user_img);
        	}
    		listener.onError("1001");

	        }
    }
	/**
	 * Follows the same cache, file and download steps as fetchImage but shapes the image with
	 * toRoundCorner at radius 3 instead of a circle; on a cache hit only the view is updated.
	 */
	public void fetchcornerImage(final ImageView imageView, final String imageName, final RESTListener listener){
        
		    Bitmap bitmap = null;
		    // The cache key is the bare image name, shared with fetchImage and the sized variants,
		    // so whichever method loads a name first decides which shape later cache hits receive.
		    if (MyApp.getCache().isCached(imageName)) {
		    	if (imageView != null) {
		    		imageView.setImageBitmap(MyApp.getCache().get(imageName));
		    	
				} 
		    }else{
		    	if (imageName != null && !("").equals(imageName)) {
		        	String cImageName =BitmapManager.nameChange(imageName);
		        	 Log.i(TAG, "downLoad()-cImageName:" + cImageName);
		        	 //判断文件是否存在
		        	File imageFile = new File(localURL+cImageName);
		        	if(imageFile.exists()){
		        		  bitmap =BitmapManager.getLocalBitmap(localURL+cImageName);
		        		  bitmap = BitmapManager.toRoundCorner(bitmap,3);
		        		if (imageView != null) {
		        			imageView.setImageBitmap(bitmap);
		        				        			
						}
		        		
		    		 	MyApp.getCache().put(imageName, bitmap);
		        		
		        	}
		        	else{
		        		 final BitmapManager bitmapnew = new BitmapManager();
		        		 bitmapnew.getHttpBitmap(httpHeadURL + imageName,new RESTListener() {

								@Override
								public void onError(Object response) {
									
									listener.onError("获取头像失败");
								}

								@Override
								public void onSuccess(Object response) {
									 Bitmap bitmap  =(Bitmap) response;
								 Log.i(TAG, "BitmapManager.GetNetBitmap()-response:"+response.toString());
					  			
					     			bitmap = BitmapManager.zoomBitmap(bitmap, 170, 170);
					     			String newImageName =BitmapManager.nameChange(imageName);
					     			
					     			if(BitmapManager.savePNG_After(bitmap, localURL+newImageName))
				     		 	   {
				     					bitmap = BitmapManager.toRoundCorner(bitmap,3);
				     				
				     				
				     				if (imageView != null) {
						        		imageView.setImageBitmap(bitmap);
						        				
									}
				     				
					        		MyApp.getCache().put(imageName, bitmap);
		        				 	 listener.onSuccess(bitmap);
				     		   }else{
					    		    listener.onError("获取头像失败");
						    			 
				     			 }
									
								}
		        			 
				           });
		          
		        	}
		        
			}else{
				
				if (imageView != null) {
					imageView.setImageResource(R.drawable.user_img);
				}
            	listener.onError("1001");
	
			}
		    	
		    }

    }	
	
	
	/**
	 * Works like fetchImage but displays a drawable scaled to size by size. Here only null is
	 * rejected, so an empty name goes on to the file check. The cache, file and download paths all
	 * use imageView without a null check.
	 */
	public void fetchImage(final ImageView imageView,final int size,final String imageName, final RESTListener listener){
	
		    if (MyApp.getCache().isCached(imageName)) {
		    	// The cached bitmap keeps its own size and is scaled only for display, so callers
		    	// can show one cached image at different sizes.
		    	imageView.setImageDrawable(BitmapManager.zoomDrawable(new BitmapDrawable(MyApp.getCache().get(imageName)), size, size));
		    } else {
		    	//从本地取
	        if(imageName!=null){
	        	String cImageName =BitmapManager.nameChange(imageName);
	        	 Log.i(TAG, "downLoad()-cImageName:" + cImageName);
	        	
	        	//判断文件是否存在
	        	File imageFile = new File(localURL+cImageName);
	        	if(imageFile.exists()){
	        		Bitmap bitmap =BitmapManager.getLocalBitmap(localURL+cImageName);
	        		bitmap = BitmapManager.getRoundBitmap(bitmap);
	        		BitmapDrawable bd = new BitmapDrawable(bitmap);
	        		imageView.setImageDrawable(BitmapManager.zoomDrawable(bd, size, size));
	    
	        	// The unscaled round bitmap is cached, not the size-by-size drawable.
	        	MyApp.getCache().put(imageName, bitmap);
	        	}else{
	        		 final BitmapManager bm = new BitmapManager();
	        		// 缓存没有、本地没有下载图像后缓存
	        	 bm.getHttpBitmap(httpHeadURL + imageName,new RESTListener() {

						@Override
						public void onError(Object response) {
					
							listener.onError("获取头像失败");
						}

						@Override
						public void onSuccess(Object response) {
							Bitmap bitmap  =(Bitmap) response;
        	     Log.i(TAG, "BitmapManager.GetNetBitmap()-response:"+response.toString());
  			
     			bitmap = BitmapManager.zoomBitmap(bitmap, 170, 170);
     			String newImageName =BitmapManager.nameChange(imageName);
     			
     			
     			if(BitmapManager.savePNG_After(bitmap, localURL+newImageName))
     			{
     				Log.i("UserAvatar", "size-r:"+size+"px");
     				bitmap = BitmapManager.getRoundBitmap(bitmap);
     				BitmapDrawable bd = new BitmapDrawable(bitmap);
     				imageView.setImageDrawable(BitmapManager.zoomDrawable(bd, size, size));
        	     
     				MyApp.getCache().put(imageName, bitmap);
     				listener.onSuccess(bitmap);
						}else{
    		    		listener.onError("获取头像失败");
						}
				}	        		 
	           });
	        	}
	        }else{
	        	listener.onError("1001");

	        }
        
		    }
	}
	/**
	 * Same flow as the sized ImageView variant, except that both the PreferenceItem's drawable and
	 * its iconimg view are set, each from its own zoomDrawable call on the same source.
	 */
	public void fetchImage(final PreferenceItem preferenceItem,final int size,final String imageName, final RESTListener listener){
	
		    if (MyApp.getCache().isCached(imageName)) {
		    	preferenceItem.setDrawable(BitmapManager.zoomDrawable(new BitmapDrawable(MyApp.getCache().get(imageName)), size, size));
		    	preferenceItem.iconimg.setImageDrawable(BitmapManager.zoomDrawable(new BitmapDrawable(MyApp.getCache().get(imageName)), size, size));
		    } else {
	        if(imageName!=null){
	        	String cImageName =BitmapManager.nameChange(imageName);
	        	 Log.i(TAG, "downLoad()-cImageName:" + cImageName);
	        	
	        	//判断文件是否存在
	        	File imageFile = new File(localURL+cImageName);
	        	if(imageFile.exists()){
	        		Bitmap bitmap =BitmapManager.getLocalBitmap(localURL+cImageName);
	        		bitmap = BitmapManager.getRoundBitmap(bitmap);
	        		BitmapDrawable bd = new BitmapDrawable(bitmap);
	        		preferenceItem.setDrawable(BitmapManager.zoomDrawable(bd, size, size));
	        		preferenceItem.iconimg.setImageDrawable(BitmapManager.zoomDrawable(bd, size, size));
	    
	        	MyApp.getCache().put(imageName, bitmap);
	        	}else{
	        		 final BitmapManager bitmapmanager = new BitmapManager();
	        		// 缓存没有、本地没有下载图像后缓存
	        		 bitmapmanager.getHttpBitmap(httpHeadURL + imageName,new RESTListener() {

						@Override
						public void onError(Object response) {
					
							listener.onError("获取头像失败");
						}

						@Override
						public void onSuccess(Object response) {
							Bitmap bitmap  =(Bitmap) response;
        	     Log.i(TAG, "BitmapManager.GetNetBitmap()-response:"+response.toString());
  			
     			bitmap = BitmapManager.zoomBitmap(bitmap, 170, 170);
     			String newImageName =BitmapManager.nameChange(imageName);
     			
     			
     			if(BitmapManager.savePNG_After(bitmap, localURL+newImageName))
     			{
     				Log.i("UserAvatar", "size-r:"+size+"px");
     				bitmap = BitmapManager.getRoundBitmap(bitmap);
     				BitmapDrawable bd = new BitmapDrawable(bitmap);
     				preferenceItem.setDrawable(BitmapManager.zoomDrawable(bd, size, size));
     				preferenceItem.iconimg.setImageDrawable(BitmapManager.zoomDrawable(bd, size, size));
     	      
     				MyApp.getCache().put(imageName, bitmap);
     				listener.onSuccess(bitmap);
     				
     	    		}else{
    		    		listener.onError("获取头像失败");
		    			 
     			 }
				}	        		 
	           });
	        	}
	        }else{
	        	listener.onError("1001");

	        }
        
		    }
	}	

	/**
	 * Loads a news image without shaping. The name is the download URL itself, local file names
	 * come from nameChange_news, and, unlike fetchImage, the local-file path also reports the
	 * bitmap to onSuccess.
	 */
	public void fetchImage_news(final ImageView imageView, final String imageName, final RESTListener listener){
		Bitmap bitmap = null;
	    if (MyApp.getCache().isCached(imageName)) {
	    	imageView.setImageBitmap(MyApp.getCache().get(imageName));
			 
	    } else {
	        if(imageName!=null&&!("").equals(imageName)){
	        	String cImageName =BitmapManager.nameChange_news(imageName);
	        	 Log.i(TAG, "downLoad()-cImageName:" + cImageName);
	        	
	        	//判断文件是否存在
	        	File imageFile = new File(localURL+cImageName);
	        	// The view is used without a null check in this method, so a non-null imageView is
	        	// required.
	        	if(imageFile.exists()){
	        		bitmap =BitmapManager.getLocalBitmap(localURL+cImageName);
	        	
	        	imageView.setImageBitmap(bitmap);
	    
	        	MyApp.getCache().put(imageName, bitmap);
	        	listener.onSuccess(bitmap);
	           }else{
	        		 final BitmapManager bm = new BitmapManager();
	        		// 缓存没有、本地没有下载图像后缓存
	        	 bm.getHttpBitmap(imageName,new RESTListener() {

						@Override
						public void onError(Object response) {							
							listener.onError("获取头像失败");
						}
						@Override
						public void onSuccess(Object response) {
							Bitmap bitmap  =(Bitmap) response;
							Log.i(TAG, "BitmapManager.GetNetBitmap()-response:"+response.toString());				
	     			bitmap = BitmapManager.zoomBitmap(bitmap, 2);
	     			String newImageName =BitmapManager.nameChange_news(imageName);
	     			if(BitmapManager.savePNG_After(bitmap, localURL+newImageName))
	     			{
		     			// The saved PNG is read back, so the view and cache get the decoded file
		     			// content rather than the in-memory scaled bitmap.
		     			bitmap =BitmapManager.getLocalBitmap(localURL+newImageName);
		     			
		     			Log.i(TAG, "BitmapManager.GetNetBitmap()-savePNG():"+bitmap.toString());		     			
		     
	     			      imageView.setImageBitmap(bitmap);
	     				   MyApp.getCache().put(imageName, bitmap);
	     				  listener.onSuccess(bitmap);
	     				}else{
	    		    		listener.onError("获取头像失败");
				
			}		     			
				}	        		 
	           });
	        	}
	        }else{
		        	listener.onError("1001");
	        }
		   
		    }
		    
    }
 
    
	/**
	 * Fetches the welcome image only when iswifi is true; otherwise it reports an error without
	 * touching the cache or disk. The stored last_modified value is sent with the request. A "304"
	 * error response counts as unchanged and loads the existing file, named via nameChange_launch,
	 * while a successful download replaces the file named via nameChange_news.
	 */
	public void fetchImage_welcome_Iswifi(final String imageName,final boolean iswifi, final RESTListener listener){
	
		    if (MyApp.getCache().isCached(imageName)) {
		    	
		    	listener.onSuccess(MyApp.getCache().get(imageName));
		    } else {
		    	if(imageName!=null&&!("").equals(imageName)){
		    		if(iswifi==true){
		    			
		    			BitmapManager bmanagergetlastModified=new BitmapManager();
		        	   	// Needs a context from one of the constructors that takes one; the
		        	   	// preferences file "hearder" holds the last_modified value between runs.
		        	   	SharedPreferences sp_getlastModified = context.getSharedPreferences("hearder", Activity.MODE_PRIVATE);
			             if(sp_getlastModified .getString("last_modified", null)!=null)
		                 {
		                     bmanagergetlastModified.setLastModified(sp_getlastModified .getString("last_modified", null));
		                 }
		        		// 缓存没有、本地没有下载图像后缓存
		        		 bmanagergetlastModified.getHttpBitmap(httpHeadURL + imageName,new RESTListener() {

							@Override
							public void onError(Object response) {
								// Any error response other than "304" is reported as a failure.
								if("304".equals(response.toString()))
								{
									
						        		   String cImageName =BitmapManager.nameChange_launch(imageName);
						        		   Log.i(TAG, "downLoad()-cImageName:" + cImageName);
						        		   File imageFile = new File(localURL+cImageName);
						        	if(imageFile.exists()){
						        		Bitmap bitmap =BitmapManager.getLocalBitmap(localURL+cImageName);
						        		MyApp.getCache().put(imageName, bitmap);
						        		listener.onSuccess(bitmap);
						        	}
								}else{
					    		    		listener.onError("获取头像失败");
								}
							
							}

							@Override
							public void onSuccess(Object response) {
								// Reads the static field set through setLastModified and saves it
								// so that the next request sends it.
								if(lastModified!=null)
								{
									context.getSharedPreferences("hearder",Activity.MODE_PRIVATE).edit().putString("last_modified", lastModified).commit();
								}							
								Bitmap bitmap  =(Bitmap) response;
						Log.i(TAG, "BitmapManager.GetNetBitmap()-response:"+response.toString());			
	
						String newImageName =BitmapManager.nameChange_news(imageName);
						
						File imageFile = new File(localURL+newImageName);
						
						// An existing file under this name is deleted before the new download is
						// saved at the same path.
						if(imageFile.exists()){
						File imageFiledelete= new File(localURL+newImageName);
						imageFiledelete.delete();
						}
						
		     			if(BitmapManager.savePNG_After(bitmap, localURL+newImageName))
		     			{
		     			bitmap =BitmapManager.getLocalBitmap(localURL+newImageName);
		     			
		     			Log.i(TAG, "BitmapManager.GetNetBitmap()-savePNG():"+bitmap.toString());
		     				
		     	        MyApp.getCache().put(imageName, bitmap);
		     				listener.onSuccess(bitmap);
		
		     			}else{
			    		    		listener.onError("获取头像失败");
					
					}
             		}	        		 
		           });
		    			
		    		}else{
			    		    listener.onError("获取头像失败");
				}
		        
		        }else{
	        	listener.onError("1001");
	        }
		    }
	}	
 /**
  * Uses a default thumbnail size of 120 by 120.
  */
 public  String saveNoteImage(Bitmap bitmap)
 {
	
	 return saveNoteImage( bitmap,120,120);
 }
 
 /**
  * Writes the full bitmap to the note folder and a copy scaled to nWidth by nHeight to the small
  * folder, both under one name: the current time in milliseconds plus ".png". The save results are
  * only logged, so the name is returned even when a write failed.
  */
 public  String saveNoteImage(Bitmap bitmap, int nWidth, int nHeight)
 {
	 BitmapManager.createFolder(Configuration.LOCAL_NOTE_IMAGE_URL);
	 BitmapManager.createFolder(Configuration.LOCAL_NOTE_IMAGE_SMALL_URL);
	
	 String ImageName = System.currentTimeMillis()+".png";
  	 boolean bm = BitmapManager.savePNG_After(bitmap, Configuration.LOCAL_NOTE_IMAGE_URL+ImageName);
	 Log.i(TAG, "savePNG_After-mbitmap:"+bm);
	 // Scaling runs after the full-size save, so the full-size file always holds the unscaled
	 // input.
	 Bitmap bitmap1= BitmapManager.zoomBitmap(bitmap, nWidth,nHeight);
	 Log.i(TAG, "upload()->zoombitmap():"+bitmap1.toString());
	 boolean bs = BitmapManager.savePNG_After(bitmap1, Configuration.LOCAL_NOTE_IMAGE_SMALL_URL+ImageName);
	 Log.i(TAG, "savePNG_After-sbitmap:"+bs);
	
	 return ImageName;
 } 
 
 /**
  * Caches under localURL plus the name, a different key form from the bare names the fetch methods
  * use, and reads the file on a miss. The loaded bitmap is cached as returned by getLocalBitmap.
  */
 public  Bitmap getNoteImage(String imageName)
 {
	 Bitmap tBitmap ;
	 if(MyApp.getCache().isCached(localURL+imageName))
	 {
		 tBitmap=MyApp.getCache().get(localURL+imageName) ;
	 }
	 else
	 {
		 tBitmap=BitmapManager.getLocalBitmap(localURL+imageName);
		 MyApp.getCache().put(localURL+imageName , tBitmap ); 
	 }
	 return tBitmap;
 }
 /**
  * Same as saveNoteImage, but both folders receive the unscaled bitmap under the same timestamp
  * name.
  */
 public  String saveLocaloriginal(Bitmap bitmap)
 {
	 BitmapManager.createFolder(Configuration.LOCAL_NOTE_IMAGE_URL);
	 BitmapManager.createFolder(Configuration.LOCAL_NOTE_IMAGE_SMALL_URL);
	
	 String ImageName = System.currentTimeMillis()+".png";
  	 boolean bm = BitmapManager.savePNG_After(bitmap, Configuration.LOCAL_NOTE_IMAGE_URL+ImageName);
	 Log.i(TAG, "savePNG_After-mbitmap:"+bm);
	 boolean bs = BitmapManager.savePNG_After(bitmap, Configuration.LOCAL_NOTE_IMAGE_SMALL_URL+ImageName);
	 Log.i(TAG, "savePNG_After-sbitmap:"+bs);
	
	 return ImageName;
 } 

public String getLocalURL() {
	return localURL;
}
public void setLocalURL(String localURL) {
	this.localURL = localURL;
}
public int getWidth() {
	return width;
}
public void setWidth(int width) {
	this.width = width;
}
public int getHeight() {
	return height;
}
public void setHeight(int height) {
	this.height = height;
}

/**
 * Static accessors, so the value is shared by every instance and is the one the welcome download
 * persists.
 */
public static String getLastModified() {
	return lastModified;
}
public static void setLastModified(String lastModified) {
	ImageSaveMethod.lastModified = lastModified;
}

}
