/*
 * Shows one customer's detail page. It queries the customer whose id arrives in the fragment
 * arguments, then fills the phone, title, counters and avatar. Until that query succeeds
 * `customer` stays null, and every click handler checks for that first. The `care` label toggles a
 * popup of contact actions. The phone and weibo actions also post a `CustomerSMS` record through
 * `CustomerSMSNet`. Child screens send back updated data in two ways: `onActivityResult` (an
 * edited customer or a note count) and the shared `MyApp` bundle, read in `onResume` (order and
 * task counts).
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.CareHistoryActivity;
import CRM.Android.KASS.NEW.CustomerAddActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.NoteManagerActivity;
import CRM.Android.KASS.NEW.SendSMSActivity;
import CRM.Android.KASS.NEW.SendWeixinActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.CustomerSMS;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.net.CustomerSMSNet;
import CRM.Android.KASS.net.IndexNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

@SuppressLint("NewApi")
public class CustomerHomePageFragment extends BaseFragment {
	/**
	 * Loaded once in `initAnimation`; `animShow` and `animHide` are played on `popup` whenever it
	 * is opened or closed.
	 */
	public Animation animHide;
	public Animation animShow;
	public TextView care, customer_note_num, customer_order_num, customer_task_num,tt_phone;
	public ImageView iv_customer, cardsImageView;
	public LinearLayout popup;
	public LinearLayout popLayout;
	public LinearLayout llt_customer_note, llt_customer_order,
			llt_customer_task;
	public TextView tv_care_phone, tv_care_sms, tv_care_weibo, tv_care_weixin, tv_care_history, tv_care_email;
	public Button cancelButton;

	/**
	 * Null until the query in `onActivityCreated` succeeds, and replaced when an edit result
	 * arrives; each listener does nothing while it is null.
	 */
	Customer customer;

	/**
	 * Image URLs already passed to `getAvatar` for the main avatar, so `fillView` and an edit
	 * result skip a fetch for a URL seen before.
	 */
	private Set<String> urlSet;

	/**
	 * Order matters: `urlSet`, the animations and the views must exist before the query callback
	 * runs `fillView`, which uses all three.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		MobclickAgent.onEvent(mActivity, "CustomerDetailsPage");
		urlSet = new HashSet<String>();
		initAnimation();
		findView();
		
		// The arguments must carry the id under "customerID"; it is the key for the query below.
		String x=getArguments().getString("customerID");
		
		CustomerNet customerNet= new CustomerNet(mActivity, getAuthToken());
		customerNet.query(x, new RESTListener(){

			public void onSuccess(Object result) {
				// The REST result is cast straight to `Customer`; `fillView` runs only here, so on
				// error the screen keeps its layout defaults and `customer` stays null.
				customer=(Customer)result;
				fillView();
				
			}

			public void onError(Object result) {
				showToast(String.valueOf(result));
				
			}});
		
		addListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.customer_homepage, container, false);

		return view;
	}

	/**
	 * Reapplies order and task counts that another screen left in the shared `MyApp` bundle, for
	 * example "ordercount" = "4" updates both the model and the label.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initBar();

		this.mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//修改当前已生成的订单和任务的数量。
		if( ((MyApp) this.mActivity.getApplication()).bundle!=null){
			if(((MyApp) this.mActivity.getApplication()).bundle.getString("ordercount")!=null){
				customer.setOrders(((MyApp) this.mActivity.getApplication()).bundle.getString("ordercount"));
				customer_order_num.setText(customer.getOrders());
			}
			if(((MyApp) this.mActivity.getApplication()).bundle.getString("taskcount")!=null){
				customer.setTasks(((MyApp) this.mActivity.getApplication()).bundle.getString("taskcount"));
				customer_task_num.setText(customer.getTasks()+"");
			}
			// Clears the shared bundle so the same counts are not applied again on the next
			// resume.
			MyApp.getInstance().bundle=null;
		}
	}

	/**
	 * Branches on `resultCode`, not `requestCode`: result code 1 carries an edited customer and
	 * result code 3 carries a new note count.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(customer!=null)
		switch (resultCode) {
		case 1:
			String id = customer.id;
			// The returned customer replaces the current one entirely; the phone label shows the
			// mobile number when it is non-null, otherwise the landline.
			customer = (Customer) data.getExtras().getSerializable("customer");
			if (customer.mobile!=null) {
				tt_phone.setText(customer.mobile);
			} else {
				tt_phone.setText(customer.phone);
			}

			mActionBar.setTitle(customer.lastName);

			CustomerNet customerNet = new CustomerNet();
			 // The avatar is refetched only when the image URL is new, for example after the edit
			 // changed the picture.
			 if(!urlSet.contains(customer.image_url)){
				urlSet.add(customer.image_url);	
			customerNet.getAvatar(iv_customer, customer.image_url,
					new RESTListener(){
						public void onSuccess(Object result) {
						}

						public void onError(Object result) {
						}
					});}
			break;
		
		case 3:
			// "notecount" arrives as a string and is stored in the model before the label shows
			// it.
			if (data.hasExtra("notecount")) {
				customer.setNotes(data.getStringExtra("notecount"));
				customer_note_num.setText(customer.getNotes()+"");
			}
			break;

		default:
			break;
		}
	}

	private void initAnimation() {
		animShow = AnimationUtils.loadAnimation(mActivity,
				R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(mActivity,
				R.anim.popup_hide);
	}

	/**
	 * Always returns true, so the back press counts as handled. Once the customer is loaded, the
	 * previous screen gets the original list position (0 if absent) and the possibly edited
	 * customer; otherwise it gets an empty bundle.
	 */
	@Override
	public boolean onBackPressed() {
		if(customer==null){
			Bundle bundle = new Bundle();
			mActivity.popFragments(bundle);		
		}else{
			
			Bundle bundle = new Bundle();
			bundle.putInt("position",getArguments().getInt("position",0));
			bundle.putSerializable("customer",customer);
			mActivity.popFragments(bundle);
		}
		return true;
	}

	private void addListeners() {
		// An empty listener still makes the popup clickable, so taps on its background are
		// consumed by it.
		popup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

			}

		});
		// Toggles the popup, which `findView` starts as GONE, between hidden and shown; nothing
		// happens before the customer is loaded.
		care.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (customer != null) {
					if (popup.getVisibility() == View.GONE) {
						popup.setVisibility(View.VISIBLE);
						popup.startAnimation(animShow);
					} else if (popup.getVisibility() == View.VISIBLE) {
						popup.startAnimation(animHide);
						popup.setVisibility(View.GONE);

					}
				}
			}

		});

		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);

			}

		});

		// Opens the customer's weibo page in a browser and posts a WEIBO contact record.
		tv_care_weibo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (customer != null) {

					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);

					if (customer != null) {
						
						String weibo=customer.weibo;
						if (weibo != null && !"".equals(weibo)) {

							if(!weibo.startsWith("http://") && !weibo.startsWith("https://")){
							weibo = "http://m.weibo.cn/u/" + weibo;}
							Uri uri = Uri.parse(weibo);

							Intent intent = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(intent);
							CustomerSMS customerSMS = new CustomerSMS();
							customerSMS.id = customer.id;
							customerSMS.customer_id = customer.id;
							// The record body is the stored weibo value, not the expanded URL.
							customerSMS.body = customer.weibo;
							customerSMS.sent_time = Util
									.DateTimeToString(Util.getSystemDateTime());
							customerSMS.sent_status = CommonValue.SendStatus.WEIBO.name();
							CustomerSMSNet customerNet = new CustomerSMSNet(mActivity, getAuthToken());
							customerNet.insert(customerSMS, new RESTListener(){
									@Override
									public void onSuccess(Object result) {
									}

									@Override
									public void onError(Object result) {
										showToast(result.toString());
									}
								});
						} else {
							((MyApp) mActivity.getApplication()).showToastMessage(mActivity.getString(R.string.no_weibo));
						}
					}

				}
			}

		});

		// Calls the customer directly and posts a PHONE contact record.
		tv_care_phone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (customer != null) {

					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);

					String tel=null;
					// Prefers a non-empty mobile number; for example, mobile "" with phone
					// "021-1234" dials "021-1234". If both are empty, only the popup closes.
					if (customer.mobile != null && !"".equals(customer.mobile)) {
						tel = customer.mobile;
					} 
					else {
						tel = customer.phone;
					}
				if (tel != null && !"".equals(tel)) {
					MobclickAgent.onEvent(mActivity, "CarePhoneClick");
					Uri uri = Uri.parse("tel:" + tel);
					Intent intent = new Intent(Intent.ACTION_CALL, uri);
					// Stamps `last_send` on the in-memory customer, which is what `onBackPressed`
					// hands back to the previous screen.
					customer.last_send=Util.DateTimeToString(Util.getSystemDateTime());
					startActivity(intent);
					CustomerSMS customerSMS = new CustomerSMS();
					customerSMS.id = customer.id;
					customerSMS.customer_id = customer.id;
					customerSMS.body = tel;
					customerSMS.sent_time = Util
							.DateTimeToString(Util.getSystemDateTime());
					customerSMS.sent_status = CommonValue.SendStatus.PHONE.name();
					CustomerSMSNet customerNet = new CustomerSMSNet(mActivity, getAuthToken());
					customerNet.insert(customerSMS, new RESTListener(){
							@Override
							public void onSuccess(Object result) {
							}

							@Override
							public void onError(Object result) {
								showToast(result.toString());
							}
						});

				} 
				}
			}

		});

		// The weixin and SMS screens receive the whole serialized customer under "EX_CUSTOMER_ID".
		tv_care_weixin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(customer!=null){
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
				MobclickAgent.onEvent(mActivity, "CareWeixinClick");
				Intent intent = new Intent(mActivity, SendWeixinActivity.class);
				intent.putExtra("EX_CUSTOMER_ID", customer);
				startActivity(intent);}

			}

		});
		tv_care_sms.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(customer!=null){
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
				MobclickAgent.onEvent(mActivity, "CareMessageClick");
				Intent intent = new Intent(mActivity, SendSMSActivity.class);
				intent.putExtra("EX_CUSTOMER_ID", customer);
				startActivity(intent);}

			}

		});
		// Unlike the contact actions, the history screen gets only the customer id and leaves the
		// popup as it is.
		tv_care_history.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//客户信息详情之,查看关怀记录操作
				if((customer)!=null){
				MobclickAgent.onEvent(mActivity, "CareHistoryClick");
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("customerID", customer.id);
				intent.putExtras(bundle);
				intent.setClass(mActivity, CareHistoryActivity.class);
				startActivity(intent);
				
			}
			}});
		// Shows a card dialog with the customer's avatar, name and phone, plus a button that
		// shares the customer through `IndexNet.addSeaCustomer`.
		cardsImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(customer!=null){
				MobclickAgent.onEvent(mActivity, "CustomerShareClick");
				
				final Dialog dialog = new Dialog(mActivity,
						R.style.dialog_window);
				View view = LayoutInflater.from(mActivity).inflate(
						R.layout.customer_cards, null);
				dialog.setContentView(view);
				ImageView iv_cards_avatar = (ImageView) view
						.findViewById(R.id.iv_customer);
				TextView customer_name = (TextView) view
						.findViewById(R.id.customer_name);
				//分享也显示客户名字。
					if(customer.firstName!=null){
						// The literal string "null" in `firstName` is treated like a missing first
						// name, so only the last name is shown.
						if("null".equals(customer.firstName)){
							customer_name.setText(customer.lastName);
						}else{
							customer_name.setText(customer.fullName());
						}
					}else{
						customer_name.setText(customer.lastName);
					}
				
				TextView customer_phone = (TextView) view
						.findViewById(R.id.customer_phone);
				
				
				// Unlike the phone action, this checks only for null, so an empty mobile number is
				// shown as empty.
				if(customer.mobile!=null)
					customer_phone.setText(customer.mobile);
				else
					customer_phone.setText(customer.phone);
				
				
				Button button = (Button) view.findViewById(R.id.button);
				Button locationbtn = (Button) view
						.findViewById(R.id.locationbtn);
				button.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				locationbtn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						MobclickAgent.onEvent(mActivity, "CustomerShareConClick");
						IndexNet indexNet = new IndexNet(mActivity, getAuthToken());		
						
						// The dialog is dismissed on both success and failure; on success the
						// server result is shown, then the share message.
						indexNet.addSeaCustomer(customer.id, new RESTListener(){

							public void onSuccess(Object result) {
								showToast(result.toString());
								dialog.dismiss();
								showToast(getString(R.string.share_a_customer));
								
							}

							public void onError(Object result) {
								showToast(result.toString());
								dialog.dismiss();
								
							}});
					}
				});
				
				//头像填充。
				CustomerNet customerNet = new CustomerNet();
				customerNet.getAvatar(iv_cards_avatar, customer.image_url,
						new RESTListener() {

							public void onSuccess(Object result) {
							}

							public void onError(Object result) {
							}

						});
				
				dialog.show();
				if (!urlSet.contains(customer.image_url)) {
					urlSet.add(customer.image_url);
					customerNet.getAvatar(iv_cards_avatar, customer.image_url,
							new RESTListener() {

								@Override
								public void onSuccess(Object response) {

								}

								@Override
								public void onError(Object response) {
								}
							});
					dialog.show();
				}
			}
			}
		});
		// Opens the edit screen with request code 1; the edited customer comes back through
		// `onActivityResult`.
		iv_customer.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(customer!=null){
				Intent Int_ContactActivity = new Intent(mActivity,
						CustomerAddActivity.class);
				Int_ContactActivity.putExtra("type", "type_customer_home");
				Int_ContactActivity.putExtra("customer", customer);
				Int_ContactActivity.putExtra("customerID", customer.id);
				startActivityForResult(Int_ContactActivity, 1);
				}
			}

		});

		// Orders and tasks open as fragments in `content_frame` with the customer under
		// "Customer"; notes open as an activity instead.
		llt_customer_order.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(customer!=null){
				Bundle bundle = new Bundle();
				bundle.putSerializable("Customer",customer);
				OrdersManagerFragment mFragment = new OrdersManagerFragment();
				mActivity.showFragment(R.id.content_frame,mFragment,"customerorder", mActivity.getLastPushed(),true,bundle);
				}
			}

		});
		llt_customer_note.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (customer != null) {
					Intent intent = new Intent();
					intent.setClass(mActivity, NoteManagerActivity.class);
					intent.putExtra("Customer",customer);
					intent.putExtra("customerID", customer.id);
					// Null name parts are replaced with "" on the customer itself, so a null first
					// name with last name "Li" passes "Li" rather than "nullLi".
					if (customer.firstName == null)
						customer.firstName = "";
					if (customer.lastName == null)
						customer.lastName = "";
					intent.putExtra("customerName", customer.firstName
							+ customer.lastName);
					// Request code 3; the note count comes back in the "notecount" extra.
					startActivityForResult(intent, 3);
				}
			}

		});
		llt_customer_task.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(customer!=null){
				Bundle bundle = new Bundle();
				bundle.putSerializable("Customer",customer);
				TasksManagerFragment mFragment = new TasksManagerFragment();
				mActivity.showFragment(R.id.content_frame,mFragment,"customertask", mActivity.getLastPushed(),true,bundle);
			}}
			});
	}

						
	/**
	 * Puts the loaded customer into the views; it is called only from the query success callback.
	 */
	private void fillView() {
		if (customer.mobile != null ){
			tt_phone.setText(customer.mobile);
		} else	tt_phone.setText(customer.phone);
		// The title uses the same name rule as the card dialog: if the first name is null or
		// "null", only the last name is shown; otherwise `fullName()` is shown.
		if(customer.firstName!=null){
		if("null".equals(customer.firstName))
		{
			mActionBar.setTitle(customer.lastName);
		}else{
			mActionBar.setTitle(customer.fullName());}
		}else{
		mActionBar.setTitle(customer.lastName);}
	
		customer_note_num.setText(customer.getNotes()+"");
		customer_order_num.setText(customer.getOrders()+"");
		// A null task count is shown as "0"; the note and order counts have no such fallback.
		customer_task_num.setText((customer.getTasks()==null?"0":customer.getTasks())+"");
		// The URL is recorded before the fetch starts, so a repeated call with the same URL does
		// not start a second download.
		if (!urlSet.contains(customer.image_url)) {
			urlSet.add(customer.image_url);
			CustomerNet customerNet = new CustomerNet();
			customerNet.getAvatar(iv_customer, customer.image_url,
					new RESTListener() {

						public void onSuccess(Object result) {
						}

						public void onError(Object result) {
						}
					});

		}
	}
	
	private void initHeader() {
	}

	/**
	 * Only when the last pushed tag is "customerhome" are the other action items hidden and the
	 * home button routed to `onBackPressed`.
	 */
	private void initBar() {
		if(mActivity.getLastPushed()=="customerhome"){
			mActivity.hideAllItem();
			mActivity.setHomeSelected(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					onBackPressed();
				}
			});
			mActivity.invalidateOptionsMenu();
		}
	}
	/**
	 * Needs the view from `onCreateView`, which is why it runs in `onActivityCreated`. The popup
	 * starts as GONE, which the first branch of the `care` toggle expects.
	 */
	private void findView() {
		iv_customer = (ImageView) getView().findViewById(R.id.iv_customer);
		tt_phone = (TextView) getView().findViewById(R.id.phonetext);
		care = (TextView) getView().findViewById(R.id.care);
		llt_customer_order = (LinearLayout) getView().findViewById(
				R.id.customer_order);
		llt_customer_note = (LinearLayout) getView().findViewById(
				R.id.customer_note);
		llt_customer_task = (LinearLayout) getView().findViewById(
				R.id.customer_task);
		customer_order_num = (TextView) getView().findViewById(
				R.id.customer_order_num);
		customer_note_num = (TextView) getView().findViewById(
				R.id.customer_note_num);
		customer_task_num = (TextView) getView().findViewById(
				R.id.customer_task_num);
		cardsImageView = (ImageView) getView().findViewById(R.id.cards);

		tv_care_phone = (TextView) getView().findViewById(R.id.tv_care_phone);
		tv_care_sms = (TextView) getView().findViewById(R.id.tv_care_sms);
		tv_care_weibo = (TextView) getView().findViewById(R.id.tv_care_weibo);
		tv_care_weixin = (TextView) getView().findViewById(R.id.tv_care_weixin);
		tv_care_history = (TextView) getView().findViewById(R.id.tv_care_history);

		cancelButton = (Button) getView().findViewById(R.id.cancel);

		popup = (LinearLayout) getView().findViewById(R.id.care1);
		popup.setVisibility(View.GONE);
	}

}
