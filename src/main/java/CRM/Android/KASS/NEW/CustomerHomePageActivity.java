/*
 * Shows one customer's home page: onCreate reads the "customerID" extra, builds the views and asks
 * CustomerNet for the customer, and the success callback stores it and calls fillView. Every click
 * handler reads the shared customer field and does nothing, or only hides the popup, while it is
 * still null. A "care" popup offers call, SMS, WeChat, Weibo and history actions, and phone and
 * Weibo contacts are also logged through CustomerSMSNet. Child screens report changed data back
 * through onActivityResult, keyed on the result code, and both back paths return the customer and
 * the list position with result code 1.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.CustomerSMSNet;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.slidemenu.OrdersManagerFragment;
import CRM.Android.KASS.slidemenu.TasksManagerFragment;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public class CustomerHomePageActivity extends BaseActivity{
	/**
	 * Null until the query in onCreate succeeds, and replaced when the edit screen returns a new
	 * customer.
	 */
	Customer customer;
	public LinearLayout llt_customer_order;
	public LinearLayout llt_customer_note;
	public LinearLayout llt_customer_task;
	public TextView customer_order_num;
	public TextView customer_note_num;
	public TextView customer_task_num;

	public LinearLayout popLayout;

	MobileHeader header_product;
	public ImageView iv_customer;
	public TextView care;
	public TextView tt_phone;
	public LinearLayout popup;

	public Button cancelButton;

	public TextView tv_care_phone;
	public TextView tv_care_sms;
	public TextView tv_care_weibo;
	public TextView tv_care_weixin;
	public TextView tv_care_history;
	public ImageView cardsImageView;
	
	/**
	 * Loaded once in initAnimation and used each time the care popup is shown or hidden.
	 */
	public Animation animShow;	
	public Animation animHide;

	/**
	 * Image URLs whose avatar load has already been started, so fillView and the edit-result path
	 * skip getAvatar for a URL they have requested before.
	 */
	private Set<String> urlSet;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set before findView, because findView looks up every widget in it.
		setContentView(R.layout.customer_homepage);
		MobclickAgent.onEvent(this,"CustomerDetailsPage"); 
		urlSet = new HashSet<String>();
		initBar();
		initAnimation();
		findView();
		// The starting intent must carry a "customerID" string extra, and the query for it is the
		// only source of the customer.
		Bundle bundle = this.getIntent().getExtras();
		String customerId = bundle.getString("customerID");
		CustomerNet customerNet = new CustomerNet(this, getAuthToken());
		customerNet.query(customerId, new RESTListener(){

			@Override
			public void onSuccess(Object t) {
				customer = (Customer) t;
				// Views are filled only after the customer arrives, which is why findView has to
				// run before the query is sent.
				fillView();
			}

			@Override
			public void onError(Object t) {
				showToast(String.valueOf(t));
			}

		});
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden each time the page comes back to the front.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode,Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		if(this.customer!=null){
			// The switch is on resultCode rather than requestCode, so each child screen must
			// finish with the matching code: 1 for the edited customer, 2 to 4 for the order, note
			// and task counts.
			switch(resultCode){
			case 1:
				String customerId = this.customer.id;
				// The edit screen must return the full customer as a serializable "customer"
				// extra, and it replaces the held object.
				Customer customer_new = (Customer)data.getExtras().getSerializable("customer");
				customer=customer_new;
				tt_phone.setText(customer_new.phone);
				actionBar.setTitle(customer_new.lastName);
				CustomerNet customerNet = new CustomerNet();
				// The avatar is fetched only when the returned image URL has not been requested
				// before.
				if (!urlSet.contains(customer.image_url)) {
					urlSet.add(customer.image_url);
					customerNet.getAvatar(iv_customer, customer.image_url, new RESTListener() {

						@Override
						public void onSuccess(Object t) {

						}

						@Override
						public void onError(Object t) {

						}
					});
				}
				break;
			case 2:
				customer.setOrders(data.getStringExtra("ordercount"));
				customer_order_num.setText(customer.getOrders());
				break;
			case 3:
				customer.setNotes(data.getStringExtra("notecount"));
				// The "+ \"\"" turns the value from getNotes into a string before setText, and the
				// task branch below does the same.
				customer_note_num.setText(customer.getNotes()+"");
				break;
			case 4:
				customer.setTasks(data.getStringExtra("taskcount"));
				customer_task_num.setText(customer.getTasks()+"");
				break;
			}
		}
	} 

	/**
	 * init animation
	 */
	private void initAnimation(){
		animShow = AnimationUtils.loadAnimation(this,R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this,R.anim.popup_hide);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (keyCode) {

			// Back returns the list position passed in and the current customer with result code
			// 1, so the calling list can update that row.
			case KeyEvent.KEYCODE_BACK:
				if (this.customer != null) {
					Intent intent = new Intent();
					intent.putExtra("position", this.getIntent()
							.getIntExtra("position", 0));
					intent.putExtra("customer", this.customer);
					setResult(1, intent);

					this.finish();
				}
				break;
			}

		} else
			flag = super.onKeyDown(keyCode, event);

		return flag;
	}

	private void addListeners() {
		// An empty listener still makes the popup clickable, so taps on its background are
		// consumed instead of reaching views beneath it.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		popup.setOnClickListener(listener);

		OnClickListener listener2 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the popup from GONE to VISIBLE with the show animation, or from VISIBLE
				// to GONE with the hide animation, and an INVISIBLE popup is left unchanged.
				if(popup.getVisibility() == View.GONE){
					popup.setVisibility(View.VISIBLE);
					popup.startAnimation(animShow);
				}else if(popup.getVisibility() == View.VISIBLE){
					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);
				}
			}
		};
		care.setOnClickListener(listener2);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
			}
		});

		tv_care_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
				String weibo = null;
				if (customer != null) {
					weibo = customer.weibo;
					if (weibo != null && !"".equals(weibo)) {
						if (weibo.startsWith("http://") == false && weibo.startsWith("https://") == false) {
							weibo = "http://m.weibo.cn/u/" + weibo;
						}
						Uri uri = Uri.parse(weibo);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						
						// Logs the contact as a record with WEIBO status, the raw weibo value as
						// body and the current time, and the insert result is ignored.
						CustomerSMS sms = new CustomerSMS();
						sms.id = customer.id;
						sms.customer_id = customer.id;
						sms.body=customer.weibo;
						sms.sent_time= Util.DateTimeToString(Util.getSystemDateTime());
						sms.sent_status=CommonValue.SendStatus.WEIBO.name();
						CustomerSMSNet customerNet = new CustomerSMSNet(CustomerHomePageActivity.this,getAuthToken());
						customerNet.insert(sms, new RESTListener() {
							@Override
							public void onSuccess(Object t) {
							}
							@Override
							public void onError(Object t) {
							}
						});
					} else {
						((MyApp) getApplication())
								.showToastMessage(getString(R.string.no_weibo));

					}
				}
				
			}
		});

		tv_care_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
				if (customer != null) {
					// With no phone number the popup only closes, with no message.
					if (customer.phone != null && !"".equals(customer.phone)) {
						MobclickAgent.onEvent(CustomerHomePageActivity.this,"CarePhoneClick"); 
						Uri uri = Uri.parse("tel:" + customer.phone);
						// ACTION_CALL dials at once rather than opening the dialer, and last_send
						// is updated only on the local customer object.
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						customer.last_send = Util.DateTimeToString(Util.getSystemDateTime());
						startActivity(it);
						CustomerSMS sms = new CustomerSMS();

						sms.id = customer.id;
						sms.customer_id = customer.id;
						sms.body=customer.phone;
						sms.sent_time=Util.DateTimeToString(Util.getSystemDateTime());
						sms.sent_status=CommonValue.SendStatus.PHONE.name();
						CustomerSMSNet customerNet = new CustomerSMSNet(CustomerHomePageActivity.this,getAuthToken());
						customerNet.insert(sms, new RESTListener() {

							@Override
							public void onSuccess(Object t) {

							}

							@Override
							public void onError(Object t) {

							}
						});
					} 
				}
			}
		});

		tv_care_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(customer != null){
					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);
					MobclickAgent.onEvent(CustomerHomePageActivity.this,"CareWeixinClick"); 
					Intent intent = new Intent(CustomerHomePageActivity.this,SendWeixinActivity.class);
					// SMS and WeChat screens get the whole customer object under the
					// "EX_CUSTOMER_ID" key, not just its id.
					intent.putExtra("EX_CUSTOMER_ID",customer);
					startActivity(intent);
				}

			}
		});

		tv_care_sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(customer != null){
					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);
					MobclickAgent.onEvent(CustomerHomePageActivity.this,"CareMessageClick"); 
					Intent intent = new Intent(CustomerHomePageActivity.this,SendSMSActivity.class);
					intent.putExtra("EX_CUSTOMER_ID",customer);
					startActivity(intent);
				}
				
			}
		});

		tv_care_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customer != null) {
					MobclickAgent.onEvent(CustomerHomePageActivity.this, "CareHistoryClick");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The history screen receives only the id, under the same "customerID" key
					// this activity reads in onCreate.
					bundle.putString("customerID", customer.id);
					intent.putExtras(bundle);
					intent.setClass(CustomerHomePageActivity.this,
							CareHistoryActivity.class);
					startActivity(intent);
				}
			}
		});

		cardsImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customer != null) {
					MobclickAgent.onEvent(CustomerHomePageActivity.this, "CustomerShareClick");
					final Dialog d1 = new Dialog(CustomerHomePageActivity.this,R.style.dialog_window);
					View cardView = LayoutInflater.from(CustomerHomePageActivity.this).inflate(
							R.layout.customer_cards, null);
					d1.setContentView(cardView);
					ImageView iv_cards_avatar=(ImageView) cardView.findViewById(R.id.iv_customer);
					TextView customer_name=(TextView) cardView.findViewById(R.id.customer_name);
					
					// A first name that is the literal text "null" counts as missing, and the
					// names join with no space, so first "A" and last "B" show as "AB".
					if (customer.firstName != null) {
						if ("null".equals(customer.firstName)) {
							customer_name.setText(customer.lastName);
						} else {
							customer_name.setText(customer.firstName
									+ customer.lastName);
						}
					} else {
						customer_name.setText(customer.lastName);
					}
					TextView customer_phone=(TextView) cardView.findViewById(R.id.customer_phone);
					customer_phone.setText(customer.phone);
					Button btn = (Button) cardView.findViewById(R.id.button);
					Button locationButton = (Button) cardView.findViewById(R.id.locationbtn);
					btn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							d1.dismiss();
						}
						
					});
					locationButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(CustomerHomePageActivity.this, "CustomerShareConClick");
							IndexNet net=new IndexNet(CustomerHomePageActivity.this, getAuthToken());
							// Sends this customer to the shared pool, and on success shows the
							// server reply, closes the card and broadcasts
							// "action.refreshCustomerSea" so registered receivers can reload.
							net.addSeaCustomer(customer.id, new RESTListener() {
								
								@Override
								public void onSuccess(Object t) {
									showToast(t.toString());
									d1.dismiss();
									showToast(getString(R.string.share_a_customer));
									Intent it=new Intent();
									it.setAction("action.refreshCustomerSea");
									sendBroadcast(it);
									Log.v("demo", "broacast");
								}
								
								@Override
								public void onError(Object t) {
									showToast(t.toString());
									d1.dismiss();
								}
							});
						}
					});
					// The card avatar is requested here whatever urlSet holds, and the card dialog
					// is shown after the request is made.
					CustomerNet customerNet = new CustomerNet();
					customerNet.getAvatar(iv_cards_avatar, customer.image_url,
							new RESTListener() {

								@Override
								public void onSuccess(Object t) {

								}

								@Override
								public void onError(Object t) {

								}
							});
					d1.show();
					// For a URL not yet in urlSet, a second avatar request with a dismissing
					// success callback is made and the dialog is shown again.
					if (!urlSet.contains(customer.image_url)) {
						urlSet.add(customer.image_url);
						customerNet.getAvatar(iv_cards_avatar, customer.image_url,
								new RESTListener() {

									@Override
									public void onSuccess(Object t) {
										showToast(t.toString());
										d1.dismiss();
										showToast(getString(R.string.share_a_customer));
									}

									@Override
									public void onError(Object t) {

									}
								});
						d1.show();
					}
				}
			}
		});

		iv_customer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customer != null) {
					Intent Int_ContactActivity = new Intent(CustomerHomePageActivity.this,CustomerAddActivity.class);
					Int_ContactActivity.putExtra("type", "type_customer_home");
					Int_ContactActivity.putExtra("customer", customer);
					Int_ContactActivity.putExtra("customerID", customer.id);
					// Opens the edit screen with request code 1, and an edited customer comes back
					// through case 1 of onActivityResult.
					startActivityForResult(Int_ContactActivity, 1);
				}

			}

		});

		llt_customer_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The intent is built before the null check but is only started once a customer is
				// loaded, and the order count comes back as "ordercount".
				intent.setClass(CustomerHomePageActivity.this,OrdersManagerFragment.class);
				if(customer!=null){
					intent.putExtra("Customer",customer);
					startActivityForResult(intent,2);
				}	
			}
		});

		llt_customer_note.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(customer!=null){
					Intent intent = new Intent();
					intent.setClass(CustomerHomePageActivity.this,NoteManagerActivity.class);
					intent.putExtra("Customer",customer);
					intent.putExtra("customerID", customer.id);
					// Null names are replaced with empty strings on the held customer before
					// fullName is called, and this change stays after the note screen closes.
					if (customer.firstName==null) {
						customer.firstName="";
					}
					if (customer.lastName==null) {
						customer.lastName="";
					}
					intent.putExtra("customerName", customer.fullName());
					startActivityForResult(intent,3);		
				}

			}
		});

		llt_customer_task.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CustomerHomePageActivity.this,TasksManagerFragment.class);
				if(customer!=null){
					intent.putExtra("Customer",customer);
					startActivityForResult(intent,4);
				}
			}
		});

	}

	private void fillView() {	
		// The mobile number is preferred and the phone field is shown only when mobile is null.
		if (customer.mobile!=null) {
			tt_phone.setText(customer.mobile);
		}else {
			tt_phone.setText(customer.phone);
		}
		
		if (customer.firstName != null) {
			if ("null".equals(customer.firstName)) {
				actionBar.setTitle(customer.lastName);
			} else {
				actionBar.setTitle(customer.firstName
						+ customer.lastName);
			}
		} else {
			actionBar.setTitle(customer.lastName);
		}
		
		customer_note_num.setText(customer.getNotes()+"");
		customer_order_num.setText(customer.getOrders()+"");
		customer_task_num.setText(customer.getTasks()+"");	
		// The URL is recorded before the fetch starts, so a later fillView or edit result with the
		// same URL does not fetch it again.
		if (!urlSet.contains(customer.image_url)) {
			urlSet.add(customer.image_url);
			CustomerNet customerNet = new CustomerNet();
			customerNet
					.getAvatar(iv_customer, customer.image_url,
							new RESTListener() {

								@Override
								public void onSuccess(Object t) {

								}

								@Override
								public void onError(Object t) {

								}
							});
		}
	}

	/**
	 * Sets up the header's back button to return the same position and customer with result code
	 * 1, as the back key and the action-bar home button do.
	 */
	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);
		header_product.setLeftButtonText(R.string.back);
		header_product.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("position", getIntent().getIntExtra("position",
						0));
				intent.putExtra("customer", customer);
				setResult(1, intent);
				finish();
			}
		});
		header_product.setDisplayAsUpEnabled(true);
		header_product.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}

	/**
	 * init bar
	 */
	private void initBar() {
		// The action bar shows only the home item, whose action returns the customer to the
		// caller.
		hideAllItem();  
		actionBar.setTitle(R.string.back);  
		// The callback reads customer when it runs, so pressing home before the query succeeds
		// returns a null customer.
		setHomeSelected(new MethodBuilder(){  
			public void startMethod(){  
				Intent intent = new Intent(); 	
				intent.putExtra("position", getIntent().getIntExtra("position",
						0));
				intent.putExtra("customer", customer);
				setResult(1, intent);
				finish();
			}  
		});  
	}  

	/**
	 * find view
	 */
	private void findView() {
		iv_customer = (ImageView) findViewById(R.id.iv_customer);
		tt_phone = (TextView) findViewById(R.id.phonetext);
		care = (TextView) findViewById(R.id.care);

		llt_customer_order = (LinearLayout) findViewById(R.id.customer_order);
		llt_customer_note = (LinearLayout) findViewById(R.id.customer_note);
		llt_customer_task = (LinearLayout) findViewById(R.id.customer_task);
		customer_order_num = (TextView) findViewById(R.id.customer_order_num);
		customer_note_num = (TextView) findViewById(R.id.customer_note_num);
		customer_task_num = (TextView) findViewById(R.id.customer_task_num);
		cardsImageView = (ImageView) findViewById(R.id.cards);

		tv_care_phone = (TextView) findViewById(R.id.tv_care_phone);
		tv_care_sms = (TextView) findViewById(R.id.tv_care_sms);
		tv_care_weibo = (TextView) findViewById(R.id.tv_care_weibo);
		tv_care_weixin = (TextView) findViewById(R.id.tv_care_weixin);
		tv_care_history = (TextView) findViewById(R.id.tv_care_history);
		cancelButton = (Button) findViewById(R.id.cancel);
		popup = (LinearLayout) findViewById(R.id.care1);
		// The popup starts hidden, so the first tap on care takes the GONE to VISIBLE path.
		popup.setVisibility(View.GONE);
	}

}
