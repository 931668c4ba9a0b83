/*
 * Runs a background Android service that watches business-card uploads reported by
 * MyApp.getServer(), polls for each uploaded card's recognition result, and saves finished cards
 * as customers through CustomerNet. Each onStartCommand resets state and starts a polling thread.
 * The upload listener that thread installs records uuids, and once an upload succeeds it sets
 * status to 1, so the loop calls listenerCard every three seconds. listenerCard asks getCard for
 * those uuids, which rebuilds the shared customers list, then hands cards whose fields is "100" to
 * excute or excute_haveImage; both insert the customer and record a card-uuid-to-id pair on the
 * application. The service's own monitor guards the uuid and customer lists shared by SDK
 * callbacks and the polling thread.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MapEntry;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.Util;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;

import cn.maketion.uploadSdk.MkxBackCards;
import cn.maketion.uploadSdk.MkxBackUpload;
import cn.maketion.uploadSdk.MkxCard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 名片扫描Service
 */
public class MKXService extends Service {

	private String TAG = "MKXService";
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG,"MKXService-bind");
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}
	/**
	 * Gates getCards: while false, getCards only shows a toast asking to reopen the scan screen.
	 */
	private boolean isInit;

	@Override
	public void onCreate() {
		Log.i(TAG,"MKXService-create");
		super.onCreate();
		// Both lists are created once per service instance and reused by every later start
		// command, so uuids still pending from an earlier upload carry over.
		uuids = new ArrayList<String>();
		ruuids = new ArrayList<String>();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG,"MKXService-start");
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG,"MKXService-destroy");
		// Bumping jobId makes the running thread's runId stale, so its loop exits and the
		// completion toast is skipped. The no-op listener keeps further upload callbacks from
		// reaching this destroyed service.
		jobId++;
		flag = false;
		MyApp.getServer().setUploadListener(NO_UPLOAD_LISTENER);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// init must run before doJob so the new thread starts with flag true and status -1 (no
		// upload seen yet).
		init();
		doJob();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private volatile boolean flag;
	/**
	 * Last upload state from the callback: 0 uploading, 1 uploaded, 2 failed. Only 1 makes the
	 * loop poll.
	 */
	private volatile int status;
	/**
	 * Retry counter shared by all uuids; it is reset only after the retries run out, not on
	 * success.
	 */
	private int uploadTimes;
	/**
	 * Generation counter: each doJob and onDestroy increments it, and only the thread whose runId
	 * matches keeps looping.
	 */
	private volatile int jobId;
	private static final MkxBackUpload NO_UPLOAD_LISTENER = new MkxBackUpload() {
		public void onBack(int code, String msg, String uuid, int status) {
		}
	};
	/**
	 * 初始化数据
	 */
	private void init(){
		flag = true;
		status = -1;
	}
	
	/**
	 * 使用线程做处理
	 */
	private void doJob(){
		// Example: a second start raises jobId from 1 to 2, so the first thread sees 1 != 2 after
		// its current sleep and quits silently.
		final int runId = ++jobId;
		new Thread(){
			@Override
			public void run() {
				Log.i(TAG,getName());
				// Passing null means upload success is not forwarded to any RESTListener.
				uploadListener(null);
				// Uuids left over from a previous run start polling at once, without waiting for a
				// new upload callback.
				if(uuids!=null&&uuids.size()>0){
					status = 1 ;
				}
				// Polls every 3 seconds until listenerCard finds every card finished and no uuid
				// is left; each onStartCommand starts another such thread, which replaces this one.
				while(flag && runId == jobId){
					if(status == 1){
						listenerCard();
					}
					try {
						sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached with a matching runId only when listenerCard cleared flag, so the
				// completion toast marks the real end of polling.
				if(runId == jobId){
					showToast("名片扫描全部完成!");
				}
				try {
					sleep(5000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * uuids holds cards still awaited; ruuids holds uuids getCard already saw with fields "100",
	 * and getCard strips them from later queries.
	 */
	private List<String> uuids;
	private List<String> ruuids;
	/**
	 * 上传监听
	 */
	private void uploadListener(final RESTListener listener){
		MyApp.getServer().setUploadListener(new MkxBackUpload() {
			public void onBack(int code, String msg, String uuid, int status) {
				Log.i(TAG,"上传监听 : "+uuid+",状态 : "+status);
				switch (status) {
				case 0:
					//上传中
					synchronized (MKXService.this) {
						uuids.add(uuid);
					}
					MKXService.this.status = 0;
					// Re-arms the loop so a new upload during an ending poll keeps the thread
					// alive. Status 0 pauses polling until the upload succeeds.
					flag = true;
					showToast("名片正在上传...");
					break;
				case 1:
					//上传成功
					MKXService.this.status = 1;
					showToast(" 名片上传成功,正在进行云识别...");
					if (listener != null) {
						listener.onSuccess(uuid);
					}
					break;
				case 2:
					//上传失败
					MKXService.this.status = 2;
					// The check passes while uploadTimes is 0 through 5, so up to six re-uploads
					// happen. At 6 the next failure resets the counter to 0 and gives up with a
					// toast.
					if(uploadTimes<=5){
						uploadTimes++;
						MyApp.getServer().uploadImage(uuid);
					}else{
						uploadTimes = 0 ;
						showToast("上传失败，等待网络通畅时再重新上传");
					}
					break;
				}
			}
		});
	}	
	
	/**
	 * customers is the latest batch from getCard and is replaced wholesale by MkxCardToList.
	 * rcustomers collects the cards handled in the current listenerCard pass.
	 */
	private List<Customer> customers;
	private List<Customer> rcustomers;
	/**
	 * 根据Uuid监听是否识别成功
	 */
	private void listenerCard() {
		if(uuids!= null&& uuids.size()>0){
		getCard(uuids, new RESTListener() {
			public void onSuccess(Object response) {
				synchronized (MKXService.this) {
					// Cleared before checking the results, so the polling loop ends unless some
					// card below is still incomplete or a uuid is still left, and sets it back to true.
					flag = false;
					rcustomers = new ArrayList<Customer>();
					String names = null;
					// Iterates a copy so removals of customers by the insert callbacks cannot
					// disturb this loop.
					for (Customer customer : new ArrayList<Customer>(customers)) {
						if (!rcustomers.contains(customer)) {
							// A card is handled once its fields is "100": its uuid stops being
							// polled, and it is saved unless its name came back as "无法识别". Either
							// way a "success" broadcast goes out and its name joins the toast.
							if ("100".equals(customer.getFields())) {
								uuids.remove(customer.getCarduuid());
								rcustomers.add(customer);
								if (customer.image_url != null && !"".equals(customer.image_url)) {
									if (!"无法识别".equals(customer.lastName)) {
										excute_haveImage(customer);
									} else {
										showToast("名片无法识别，请重新拍摄");
									}
								} else {
									if (!"无法识别".equals(customer.lastName)) {
										excute(customer);
									} else {
										showToast("名片无法识别，请重新拍摄");
									}
								}
								Intent intent = new Intent();
								intent.setAction("CRM.Android.KASS.NEW.MKXService");
								intent.putExtra("status", "success");
								sendBroadcast(intent);
								// Names are joined with commas; two cards named A and B give
								// "A,B".
								if (names == null) {
									names = customer.lastName;
								} else {
									names = names + "," + customer.lastName;
								}
							}
							// 有一个没有识别完成,则继续下一轮监听
							else {
								flag = true;
								Intent intent = new Intent();
								intent.setAction("CRM.Android.KASS.NEW.MKXService");
								intent.putExtra("status", "Ongoing");
								sendBroadcast(intent);
							}
						}
					}
					if (!uuids.isEmpty()) {
						flag = true;
					}
					if (names != null) {
						showToast("客户 : " + names + " 名片扫描保存成功!");
					} else {
						showToast("名片识别中...");
					}
					// Drops handled cards so a later pass over this list does not save them twice.
					customers.removeAll(rcustomers);
				}
			}

			public void onError(Object response) {
			}
		});
		}
	}
	/**
	 * When called from listenerCard, the uuids parameter is the service's own list, so removals
	 * here also shrink the pending set. The query then goes out only for uuids not yet seen at
	 * "100". The callback calls the listener only when code is 0 and at least one card came back.
	 * Otherwise nothing changes, and the loop retries on its next tick.
	 */
	private synchronized void getCard(List<String> uuids,final RESTListener listener){
		for(String uuid : ruuids){
			if(uuids.contains(uuid)){
				uuids.remove(uuid);
			}
		}
		String[] uuid = uuids.toArray(new String[uuids.size()]);
		MyApp.getServer().getDataWithUUID(uuid, new MkxBackCards() {
			@Override
			public void onBack(int code,String info, MkxCard[] cards) {
				synchronized (MKXService.this) {
				if (code==0&&cards!=null&&cards.length>0) {
					 MkxCardToList(cards);
					for(Customer customer : customers){
						Log.i(TAG,"名片识别监听 : "+customer.getCarduuid()+",识别率 : "+customer.getFields());
						if("100".equals(customer.getFields())){
							ruuids.add(customer.getCarduuid());
						}
						if("无法识别".equals(customer.lastName)){
							Log.i(TAG,"名片识别监听 : "+customer.getCarduuid()+" : "+"无法识别");
						}
					}
					listener.onSuccess(customers);
				}
				}
			}
		});
	}
	
	/**
	 * 按时间获取名片数据
	 */
	private void getCards(long time, final RESTListener listener){
		// Fetches cards created since time and sorts them. A non-empty result calls
		// onSuccess("SUCCESS"), an empty one calls onError("SUCCESS"), and a failure code calls
		// onError("error").
		if(isInit){
			MyApp.getServer().getDataWithTime(time, new MkxBackCards() {
				public void onBack(int code,String info, MkxCard[] udata) {
					if(code == 0){
						MkxCardToList(udata);
						Collections.sort(customers,new CreateComparator());
						if(udata.length>0){
						showToast("名片扫描获取数据成功！");
						if(listener!=null){
							listener.onSuccess("SUCCESS");
						}
						}else{
							showToast("名片扫描获取的数据成功，还未添加客户名片");
							if(listener!=null){
								listener.onError("SUCCESS");
							}
						}
					}else{
						showToast("名片扫描获取数据失败！错误信息是"+info);
						if(listener!=null){
							listener.onError("error");
						}
					}
				};
			});
			}else{
				showToast("请重新登录名片扫描界面!");
			}
	}
	/**
	 * Looks only at a's audit and fields. When audit is at most 1 and fields is "100", newer cards
	 * come first: createtimes 200 and 100 give -(200-100) = -100, so a sorts first. With other
	 * fields, a comes first; with audit above 1, a comes last.
	 */
	public class CreateComparator implements Comparator<Customer> {
		public int compare(Customer a, Customer be) {
			int audit_a = a.getAudit();
			String fields_a = a.getFields();
			long createtime_a = a.getCreatetime();
			long createtime_be = be.getCreatetime();
			if(audit_a<=1){
				if("100".equals(fields_a)){
					return (int) -(createtime_a - createtime_be);
				}else{
					return -1;
				}
			}else {
				return 1;
			}
		}
	}
	
	/**
	 * Synchronized so toasts from the polling thread and SDK callbacks reach the application one
	 * at a time.
	 */
	private synchronized void showToast(String info){
		((MyApp) getApplication()).showToastMessage(info);
	}
	
	/**
	 * A new uuid is converted and appended. An existing entry with the same uuid is kept when the
	 * incoming card's fields is "100"; otherwise it is removed and replaced by the new conversion.
	 * The break right after the removal ends the iteration before the list is walked again.
	 */
	public void MkxCardAddList(MkxCard card){
		if(customers == null){
			customers = new ArrayList<Customer>();
		}
		boolean is_exist = false;
		for(Customer customer : customers ){
			if(card.carduuid.equals(customer.getCarduuid())){
				is_exist = true;
				if("100".equals(card.fields)){
				}else{
					customers.remove(customer);
					is_exist = false;
				}
				break;
			}
		}
		if(!is_exist){
			Customer customer = MkxCardToCustomer(card);
			customers.add(customer);
		}
	}
	
	public void MkxCardToList(MkxCard[] cards){
		// Assigns a new list rather than clearing, so the copy listenerCard is iterating is
		// unaffected.
		customers = new ArrayList<Customer>();
		for (MkxCard card : cards) {
			Customer customer = MkxCardToCustomer(card);
			customers.add(customer);
		}
	}
	
	private Customer MkxCardToCustomer(MkxCard card){
		Customer customer = new Customer();
		customer.setCarduuid(card.carduuid);
		customer.lastName = card.name;
		customer.career = card.duty;
		// Prefers mobile1 and tel1. The second number fills in only while the field is still null;
		// for example, mobile1 "" and mobile2 "123" give "123".
		if(card.mobile1!=null&&!"".equals(card.mobile1)){
			customer.mobile = card.mobile1;
		}
		if(card.mobile2!=null&&!"".equals(card.mobile2)&&(customer.mobile == null)){
			customer.mobile = card.mobile2;
		}
		if(card.tel1!=null&&!"".equals(card.tel1)){
			customer.phone = card.tel1;
		}
		if(card.tel2!=null&&!"".equals(card.tel2)&&(customer.phone == null)){
			customer.phone = card.tel2;
		}
		customer.email = card.email;
		customer.fax = card.fax;
		customer.company = card.cname;
		customer.address = card.address;
		customer.website = card.website;
		// A non-empty logo routes the card through excute_haveImage instead of excute.
		customer.image_url = card.logo;
		customer.setCreatetime(card.createtime);
		customer.setUpdatetime(card.updatetime);
		customer.setFields(card.fields);
		customer.setAudit(card.audit);
		customer.setFlag(card.flag);
		return customer;
	}
	
	/**
	 * Inserts without image content. On success it removes the customer from customers and adds
	 * (card uuid, new customer id) to the application's set, creating the set if absent. It then
	 * flags that the data changed.
	 */
	private synchronized void excute(final Customer customer){
		customer.last_send = Util.DateTimeToString(Util.getSystemDateTime());
		Log.i(TAG,"excute");
			CustomerNet customerNet = new CustomerNet(MKXService.this.getApplicationContext(), ((MyApp) MKXService.this.getApplication()).getAuthToken());
			customerNet.insert(customer, null, new RESTListener() {
				@Override
				public void onSuccess(Object response) {
					synchronized (MKXService.this) {
						customers.remove(customer);
					}
					Log.i(TAG, "名片保存成功");
					Set<Map.Entry<String, String>> mkxToSQLCustomers;
					if(((MyApp) getApplication()).getMkxToSQLCustomers()==null){
						mkxToSQLCustomers = new HashSet<Map.Entry<String,String>>();
					}else{
						mkxToSQLCustomers = ((MyApp) getApplication()).getMkxToSQLCustomers();
					}
					Map.Entry<String, String> entry = new MapEntry<String, String>(customer.getCarduuid(), ((Customer) response).getId());
					mkxToSQLCustomers.add(entry);
					((MyApp) getApplication()).setMkxToSQLCustomers(mkxToSQLCustomers);
					((MyApp) getApplication()).setDataChange(true);
				}
				@Override
				public void onError(Object response) {
					Log.i(TAG, "名片保存失败");
					showToast("名片扫描完成，保存失败，请手动添加保存");
				}
			});			
	}
	
	private synchronized void excute_haveImage(final Customer customer){
		customer.last_send = Util.DateTimeToString(Util.getSystemDateTime());
		Log.i(TAG,"excute_haveImage");
			 AsyncTask<Bitmap, Integer, Bitmap> task = new AsyncTask<Bitmap, Integer, Bitmap>() {
				String content;
				@Override  
			    protected void onPreExecute(){  
			    }  
			    @Override  
			    protected Bitmap doInBackground(Bitmap... params) {
					// Scales to 170x170 and saves under a timestamp name, adding "(i)" from the
					// second try on. The loop runs while unsaved and i <= 5, so there are at most
					// six attempts.
					params[0] = BitmapManager.zoomBitmap(params[0], 170, 170);
					String olderImageName;
					boolean saved;
					Bitmap bitmap = null;
					int i = 0;
					do {
						i++;
						olderImageName = System.currentTimeMillis() + ".png";
						if (i > 1)
							olderImageName = System.currentTimeMillis() + "(" + i + ")" + ".png";
						saved = BitmapManager.savePNG_After(params[0], Configuration.LOCAL_CUSTOMER_AVATAR_URL + olderImageName);
					} while (!saved && i <= 5);
					try {
						// The saved PNG is encoded to content for the insert and then deleted.
						// Progress values are passed to publishProgress, but onProgressUpdate
						// ignores them.
						content = BitmapManager.bitmapToString(Configuration.LOCAL_CUSTOMER_AVATAR_URL + olderImageName, new RESTListener() {
							public void onSuccess(Object response) {
								int i = (Integer) response;
								Integer[] integers = { i };
								publishProgress(integers);
							}
							public void onError(Object response) {
							}
						});
						File file = new File(Configuration.LOCAL_CUSTOMER_AVATAR_URL + olderImageName);
						file.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Always null; onPostExecute relies on the content field, not on this result.
					return bitmap;
			    }
			    @Override  
			    protected void onProgressUpdate(Integer... integers){  
			    }  
			    @Override  
			    protected void onCancelled(){  
			    }  
			    @Override  
			    protected void onPostExecute(Bitmap bitmap){
			    	CustomerNet customerNet = new CustomerNet(MKXService.this.getApplicationContext(), ((MyApp) MKXService.this.getApplication()).getAuthToken());
			    	customerNet.insert(customer, content, new RESTListener() {
						@Override
						public void onSuccess(Object response) {
							synchronized (MKXService.this) {
								customers.remove(customer);
							}
							Log.i(TAG, "名片保存成功");
							Set<Map.Entry<String, String>> mkxToSQLCustomers;
							if(((MyApp) getApplication()).getMkxToSQLCustomers()==null){
								mkxToSQLCustomers = new HashSet<Map.Entry<String,String>>();
							}else{
								mkxToSQLCustomers = ((MyApp) getApplication()).getMkxToSQLCustomers();
							}
							Map.Entry<String, String> entry = new MapEntry<String, String>(customer.getCarduuid(), ((Customer) response).getId());
							mkxToSQLCustomers.add(entry);
							((MyApp) getApplication()).setMkxToSQLCustomers(mkxToSQLCustomers);
							((MyApp) getApplication()).setDataChange(true);
						}
						@Override
						public void onError(Object response) {
							Log.i(TAG, "名片保存失败");
							showToast("名片扫描完成，保存失败，请手动添加保存");
						}
					});
				}
			};
			// The insert runs only after the remote image downloads; if the download fails,
			// the card is saved without the image.
			new BitmapManager().getHttpBitmap(customer.image_url,new RESTListener() {
				
				@Override
				public void onSuccess(Object response) {
					Bitmap bitmap = (Bitmap) response;
					task.execute(bitmap);
				}
				
				@Override
				public void onError(Object response) {
					excute(customer);
				}
			});
	}

}
