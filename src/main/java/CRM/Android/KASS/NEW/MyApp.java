/*
 * Application subclass that serves as a process-wide store of session and screen state: login
 * flag, auth token, account, current tab, search flags, main activity and body frame. Other code
 * reaches it through the static getInstance, and it also carries helpers used across screens. On
 * startup onCreate requests the remote config list and records first-run data in the private
 * preferences file before it publishes the instance. getCategoryConfig later filters that config
 * list by type, isFirst and setFirst track one-time guide screens in the same preferences file,
 * and saveObject and readObject keep Serializable caches in app-private files. showToastMessage
 * shows one reused custom toast, which the map listener also uses to report errors.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.Config;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.ServiceNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.MemoryCache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.maketion.uploadSdk.MkxServer;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyApp extends Application{
	/**
	 * Receives map SDK status callbacks and turns error codes 2 and 3 (network state) and 300
	 * (permission state) into toasts; any other code is ignored. It goes through getInstance,
	 * which returns null until onCreate has finished.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				MyApp.getInstance().showToastMessage("您的网络出错啦！");
			}
			else if (iError == 3) {
				MyApp.getInstance().showToastMessage("输入正确的检索条件!");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				//授权Key错误：
				MyApp.getInstance().showToastMessage("请在 DemoApplication.java文件输入正确的授权Key！");
			}
		}
	}

	/**
	 * Created by initEngineManager on its first call and reused after that; null until then.
	 */
	BMapManager mBMapManager = null;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	private boolean datachange = false;
	private int currentTab = 0;
	private String search_key ="";
	private static MyApp mInstance=null;
	private boolean search_product = false;
	private boolean search_order = false;
	private boolean search_note = false;
	private boolean islogin  = false;
	/**
	 * fetchConfig sends this value during onCreate, before any setAuthToken call can replace it,
	 * so the first config request always uses this initial token.
	 */
	private String AuthToken="YOUR_AUTH_TOKEN";
	private String email = null;
	private String phone = null;
	/**
	 * Static counter that setteam_alteraddone raises by one and setteam_alter overwrites;
	 * getteam_alter reads it.
	 */
	private static int team_alter =1;
	private long startTime;
	private Set<Map.Entry<String, String>> mkxToSQLCustomers;
	private Account Account;
	public Bundle bundle;
	private Activity activity_main;
	private FrameLayout fram_body;
	private Toast mToast;
	private static final String MY_PREFERENCES = "my_preferences";  //保存配置文件的名字
	public Map<Integer,String> map_customer_feature= new HashMap<Integer, String>();
	public int cur_select_tab = 0;
	public int care_customer_count = 0; //关怀客户记录长度
	public int new_friend = 0;
	public int sales_total = 0;
	private static boolean customer_seaflag = false;//客户列表分公海与私海区别（true：公海）
	
	private static MemoryCache cache;	
	private static MkxServer server;
	
	  /**
	   * Written only by the fetchConfig listener: the returned list on success, null on error.
	   */
	  private ArrayList<Config> configList = null;
	  
	public BMapManager getmBMapManager() {
		return mBMapManager;
	}

	public void setmBMapManager(BMapManager mBMapManager) {
		this.mBMapManager = mBMapManager;
	}
	@Override
	  public void onCreate(){
	  // mInstance is set only after these steps, so getInstance returns null while they run.
	  fetchConfig();//添加配置
	  setGuidepagetofirstrun();
	  // Placeholder drawable loaded once and shared through CommonValue for images that are
	  // missing.
	  CommonValue.no_image = getResources().getDrawable(R.drawable.no_image);
	  //加载默认图片
	  cache = new MemoryCache();
	  mInstance = this;
	  super.onCreate();
	  }
	

	
  /**
   * Creates the map manager only when none exists, but runs init with strKey on every call. A
   * false result from init is shown as a toast, not thrown.
   */
  public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(strKey, new MyGeneralListener())){
			showToastMessage("BMapManager  初始化错误!");
		}
	}
	
	public static MyApp getInstance(){
		  return mInstance;
	  }
	//首次启动
	private void setGuidepagetofirstrun(){
		// Compares the stored lastRunVersionCode and install time with the current package. If the
		// stored code is lower, or equal with a different APK modification time, it stores the
		// current code and time and writes is_first as false. Example: stored 5, current 6 gives a
		// rewrite; stored 6, current 6, same time gives nothing; stored 7, current 6 gives
		// nothing. A missing package name is only printed.
		SharedPreferences reader = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		//读取versionCode			
		try {
			     //获取当前的apk版本号
				 PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
 				 //若记录的版本号小于当前的apk版本号则，则认为首次运行
				 if (reader.getLong("lastRunVersionCode", 0)<=pInfo.versionCode){
					   ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
					   String appFile = appInfo.sourceDir;
					   // The APK file's modification time serves as the install marker, so
					   // reinstalling the same version also counts as a new run.
					   long installed = new File(appFile).lastModified(); //获取app安装时间
					   //当前apk的版本号和记录的版本号相同则检查安装时间是否不一样，第二种认为首次运行
					   if (reader.getLong("lastRunVersionCode", 0)==pInfo.versionCode){
						     //当前的安装时间和上次记录的安装时间不一样，第三种认为首次运行
						   	if (installed!=reader.getLong("install", 0)){
						     SharedPreferences.Editor editor = reader.edit();//编辑文件
						     editor.putLong("lastRunVersionCode", pInfo.versionCode);//存入当前versionCode
						     editor.putBoolean("is_first", false);
						     editor.putLong("install", installed);
						     editor.commit();//提交修改
						   		  } 
					   }else{
						     SharedPreferences.Editor editor = reader.edit();//编辑文件
						     editor.putLong("lastRunVersionCode", pInfo.versionCode);//存入当前versionCode
						     editor.putBoolean("is_first", false);
						     editor.putLong("install", installed);
						     editor.commit();//提交修改
					     
				           }
			   }
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
	}
	 //是否是第一次运行  注agent 引导界面
	public static boolean isFirst(Context context,int whichfirst){
		// Reads the flag for guide 1, 2 or 3 (is_first, is_order_first or is_task_first). When the
		// flag is false it writes false back, so the key then exists in the file. Any other number
		// returns false and touches nothing. The file name matches MY_PREFERENCES.
		SharedPreferences reader = context.getSharedPreferences("my_preferences", MODE_PRIVATE);
		boolean first = false;
		switch(whichfirst){
		case 1:
			first = reader.getBoolean("is_first", false);
		    if(first==false){
		     SharedPreferences.Editor editor = reader.edit();//编辑文件
		     editor.putBoolean("is_first", first);
		     editor.commit();
		    }
			break;
		case 2:
			first = reader.getBoolean("is_order_first", false);
		    if(first==false){
		      SharedPreferences.Editor editor = reader.edit();//编辑文件
		     editor.putBoolean("is_order_first", first);
		     editor.commit();
		    }
	       break;
		case 3:
			first = reader.getBoolean("is_task_first", false);
		    if(first==false){
		      SharedPreferences.Editor editor = reader.edit();//编辑文件
		     editor.putBoolean("is_task_first", first);
		     editor.commit();
		    }
		    break;
		default:
		}
		
	    return first;
	}
	//设置一次性启动
	public static void setFirst(Context context ,int whichfirst){
		// Stores true under the key for guide 1, 2 or 3, so isFirst then returns true for that
		// guide. Any other number opens an editor but writes nothing.
		SharedPreferences reader = context.getSharedPreferences("my_preferences", MODE_PRIVATE);
		
		SharedPreferences.Editor editor = reader.edit();
		switch(whichfirst){
		case 1:
		     editor.putBoolean("is_first", true);
		     editor.commit();
	       break;
		case 2:
			 editor.putBoolean("is_order_first", true);
		     editor.commit();
	       break;
		case 3:
			
		     editor.putBoolean("is_task_first", true);
		     editor.commit();
		    
		     break;
		default:
		}
	}
	
	public void setDataChange(boolean _datachange){
		datachange = _datachange;		
	}
	
	public boolean isDataChange(){
		return datachange;
	}
	
	public void setCurrentTab(int _currentTab){
		this.currentTab = _currentTab;
	}
	
	public int getCurrentTab(){
		return this.currentTab;
	}
	
	public String getCurrentTabValue(){
		// Converts the stored tab index to its value through CommonValue.getTabValue.
		return CommonValue.getTabValue(currentTab);
	}	
	
	public void setMainActivity(Activity activity){
		this.activity_main = activity;
	}
	
	public Activity getMainActivity(){
		return this.activity_main;
	}	
	
	public void setMainBody(FrameLayout fram_body){
		this.fram_body = fram_body;
	}
	
	public FrameLayout getMainBody(){
		return this.fram_body;
	}	
	
	public void setSearchKey(String key){
		this.search_key = key;
	}
	
	public String getSearchKey(){
		return this.search_key;
	}
	
	public void setSearchProduct(boolean bool){
		this.search_product = bool;
	}
	
	public boolean getSearchProduct(){
		return this.search_product;
	}
	
	public void setSearchOrder(boolean bool){
		this.search_order = bool;
	}
	
	public boolean getSearchOrder(){
		return this.search_order;
	}
	
	public void setSearchNote(boolean bool){
		this.search_note = bool;
	}
	
	public boolean getSearchNote(){
		return this.search_note;
	}
	
	public void setloginStatus(boolean loginstatus){
		this.islogin=loginstatus;
	}
	
	public boolean getloginStatus(){
		return this.islogin;
	}
	public void setAuthToken(String token){
		this.AuthToken = token;
	}
	public String getAuthToken(){
		return this.AuthToken;
	}
	public void setAccount(Account account){
		this.Account=account;
	}
	public Account getAccount(){
		return this.Account;
	}
	public String getEmail() {
		return email;
	}

	public void setEmail(String _email) {
		this.email = _email;
	}
	public String getphone() {
		return phone;
	}

	public void setphone(String _phone) {
		this.phone = _phone;
	}
	public int getteam_alter() {
		return team_alter;
	}
	public void setteam_alteraddone() {
		team_alter ++;
	}
	public void setteam_alter(int _team_alter) {
		team_alter = _team_alter;
	}
   //初始化图片
	public static void setCache(MemoryCache cache) {
		MyApp.cache = cache;
	}

	public static MemoryCache getCache() {
		return cache;
	}
	//初始化MkxServer
	public static void setServer(MkxServer server) {
		MyApp.server = server;
	}

	public static MkxServer getServer() {
		return server;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}
	public void setMkxToSQLCustomers(Set<Map.Entry<String, String>> mkxToSQLCustomers) {
		this.mkxToSQLCustomers = mkxToSQLCustomers;
	}
	public Set<Map.Entry<String, String>> getMkxToSQLCustomers() {
		return mkxToSQLCustomers;
	}

	public boolean getCustomer_sea(){
		return this.customer_seaflag;
	}
	public void setCustomer_sea(boolean bool){
		this.customer_seaflag = bool;
	}
	//自定义 toast
	public synchronized void showToastMessage(String text) {
	         // Inflates a new layout on each call and sets it on the single Toast, which is
	         // created on first use, so a new message replaces the view of the previous one. Any
	         // exception, such as a call from a non-UI thread, is caught and only logged as a
	         // warning, and no message is shown. The method is synchronized, so concurrent callers
	         // take turns on mToast.
	         try { 
	            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            View toastRoot = inflater.inflate(R.layout.toast, null); 
	            TextView message = (TextView) toastRoot.findViewById(R.id.message); 
	            message.setText(text); 
	            if (mToast == null) { 
	                mToast = new Toast(this); 
	                mToast.setDuration(Toast.LENGTH_LONG); 
	                mToast.setGravity(Gravity.BOTTOM, 0, 100); 
	                mToast.setView(toastRoot); 
	            } else { 
	                mToast.setDuration(Toast.LENGTH_LONG); 
	                mToast.setGravity(Gravity.BOTTOM, 0, 100); 
	                mToast.setView(toastRoot); 
	            } 
	            mToast.show(); 
	        } catch (Exception e) { 
	            Log.w("showToastMessage", "android.view.ViewRoot$CalledFromWrongThreadException"); 
	        } 	
	}
	/**
	 * 序列化缓存数据到文件
	 */
	public boolean saveObject(Serializable ser, String file) {
		// Returns true only after the object has been written and flushed. Any failure is printed
		// and returns false. Each close sits in its own try, so a stream still null after a failed
		// open is passed over quietly. openFileOutput in MODE_PRIVATE replaces any earlier file of
		// the same name in the app's files directory.
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}

		return isSuccess;
	}

	/**
	 * 反序列化文件到缓存数据
	 */
	public Serializable readObject(String file) {
		// Returns null when the file is absent or cannot be read. An InvalidClassException, thrown
		// when the stored class no longer matches the current one, deletes the file so that later
		// reads return null at once.
		if (!isExistDataCache(file))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Serializable object = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			object = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return object;
	}
	/**
	 * 判断缓存是否存在
	 */
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		// Resolves the name in the app's private files directory, where openFileOutput writes.
		File data = getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}
	
	public void fetchConfig()
	  { 
	    // The listener sets configList to the result, or to null on error, so configList changes
	    // only when one of its callbacks runs.
	    ServiceNet serviceNet = new ServiceNet(this, this.getAuthToken());
	    RESTListener listener = new RESTListener() {
	      public void onError(Object errorMessage)
	      {
	        MyApp.this.configList = null;
	      }

	      public void onSuccess(Object result)
	      {
	        MyApp.this.configList = (ArrayList)result;
	      }
	    };
	    serviceNet.getConfig(listener);
	  }

	  public List<Config> getCategoryConfig(String group)
	  {	    
	    List<Config> configList1 = new ArrayList<Config>();

	    // A null or empty list starts a new request, but the filter below reads whatever
	    // configList holds once fetchConfig returns. Until a response has been stored, the result
	    // is an empty list, never null.
	    if ((configList == null) || (configList.size() <= 0))
	    {
	    	fetchConfig();
	    }

	    if ((configList != null) && (configList.size() > 0)) {
	      for (Config obj : configList)
	      {
	        // Matches config_type ignoring case, so "Product" matches "product". A null group
	        // throws here once the list has entries.
	        if (group.equalsIgnoreCase(obj.config_type))
	        {
	          configList1.add(obj);
	        }
	      }
	      return configList1;
	    }
	    return configList1;
	  }
}
