/*
 * Lets the user pick an alert time of day and a repeat choice for a customer's birthday, then
 * returns them to the caller. Both the radio-group and time-picker listeners write into
 * birthday_alert_schedule and birthday_alert_time. The confirm action sends those two fields as
 * extras with result code 1. Back and home also finish with result code 1, but with no extras.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.controls.MobileHeader;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import net.simonvt.timepicker.TimePicker;

public class CustomerBirthdayAlterSetActivity extends BaseActivity{
	private static final String Actvitity_TAG = "CustomerBirthdayAlterSetActivity";
	private MobileHeader header_product;
	private RadioGroup rgp_repeat;
	private TimePicker datePicker;
	Date birthday_alert_time;
	int birthday_alert_schedule;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerbirthdayalter_set);
		initBar();
		findViews();
		addListeners();
		fillViews();
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first press of Back (repeat count 0) sets the result. super.onKeyDown still
		// runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			// The result code is the same as for confirm, so the caller can tell cancel from
			// confirm only by whether the extras are present.
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private  void initBar(){
		actionBar.setTitle(R.string.customer_birthday);
		hideAllItem();
		setHomeSelected(
			new MethodBuilder(){
							@Override
							public void startMethod() {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.putExtras(bundle);
								setResult(1, intent);
								finish();
							}
					}
					);
		setMoreItemVisible(true);
		setMoreIcon(R.drawable.action_ok);
		// Confirm logs the "customerBirthday" analytics event and then returns the current field
		// values.
		setMoreSelected(
				new MethodBuilder(){
					@Override
					public void startMethod() {
						MobclickAgent.onEvent(CustomerBirthdayAlterSetActivity.this, "customerBirthday");
						Intent intent = new Intent();
						// A Date is Serializable, so it travels through the Serializable overload
						// of putExtra.
						intent.putExtra("birthday_alert_time", birthday_alert_time);
						intent.putExtra("birthday_alert_schedule", birthday_alert_schedule);
						Bundle bundle = new Bundle();
						intent.putExtras(bundle);
						setResult(1, intent);
						finish();
					}
				}
		   );
		   
			
	}
	
	
	private void initHeader() {
		header_product = (MobileHeader) findViewById(R.id.groupheader);
		header_product.setTitleText(R.string.customer_birthday);
		header_product.setLeftButtonText(R.string.m_cancel);
		header_product.setRightButtonText(R.string.m_sure);
		header_product.setDisplayAsUpEnabled(true);
		
		header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
		header_product.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
		header_product.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(CustomerBirthdayAlterSetActivity.this, "customerBirthday");
				Intent intent = new Intent();
				intent.putExtra("birthday_alert_time", birthday_alert_time);
				intent.putExtra("birthday_alert_schedule", birthday_alert_schedule);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
	}
	
	private void findViews() {
		rgp_repeat =(RadioGroup)findViewById(R.id.rgp_repeat);
		datePicker = (TimePicker)findViewById(R.id.dp_birthday);
	}
	
	
	private void fillViews() {
		RadioButton radio;
		// Both branches set the picker to the current hour and minute. They differ only in which
		// radio child is checked: child index birthday_alert_schedule here, or the first child
		// otherwise.
		if(getIntent().hasExtra("birthday_alert_time")){
			Date oldDate = new Date();
			
			datePicker.setCurrentHour(oldDate.getHours());
			datePicker.setCurrentMinute(oldDate.getMinutes());
			radio = (RadioButton)rgp_repeat.getChildAt(birthday_alert_schedule);
		}else{
			Date nowDate = new Date();
			datePicker.setCurrentHour(nowDate.getHours());
			datePicker.setCurrentMinute(nowDate.getMinutes());
			radio = (RadioButton)rgp_repeat.getChildAt(0);
			birthday_alert_schedule = 0;
		}
		// addListeners runs before fillViews in onCreate. So checking this radio fires the group
		// listener, which sets birthday_alert_schedule from the button's id.
		radio.setChecked(true);
		Date date = new Date();
		// Until the picker is moved, the returned time is the moment fillViews ran, seconds
		// included.
		birthday_alert_time = date;
	}

	@SuppressLint("NewApi")
	private void addListeners() {
		// schedule value is the number of days before the birthday
		rgp_repeat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id that matches none of the four buttons leaves the previous schedule
				// value unchanged.
				if(checkedId == R.id.rbtn_none){
					birthday_alert_schedule = 0;
				}else if(checkedId == R.id.rbtn_day){
					birthday_alert_schedule = 1;
				}else if(checkedId == R.id.rbtn_days){
					birthday_alert_schedule = 2;
				}else if(checkedId == R.id.rbtn_week){
					birthday_alert_schedule = 7;
				}
			}
		});
		
		datePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				// The result keeps today's date and takes the picked hour and minute, with seconds
				// zeroed. Picking 8 and 30 gives today at 08:30:00.
				Date date = new Date();
				date.setHours(hourOfDay);
				date.setMinutes(minute);
				date.setSeconds(0);
				birthday_alert_time = date;
			}
		});
		
	}
}
