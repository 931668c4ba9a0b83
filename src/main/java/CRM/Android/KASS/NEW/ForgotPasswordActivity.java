/*
 * Resets a password in two steps using a phone number. The verify button checks the phone format,
 * asks UserInfoNet.forgotPassword to send a code, keeps the server's reply as the expected code
 * and starts a 60-second countdown that greys out the button. The next button re-reads the inputs,
 * and VerificationAll checks phone, code, password length and the repeat before retrievalPassword
 * is called; on success the user is sent to SignInActivity. The phone, code and password fields
 * are shared between listeners and validators, so each listener fills them before validating. The
 * timer is cancelled in onDestroy.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.UserInfoNet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotPasswordActivity extends BaseActivity {
	private EditText et_phone, et_code, et_password, et_password_again;
	private Button btn_verify, btn_next,btn_back;
	
	private UserInfoNet userInfoNet;
	//注册手机号
	private String phone;
	//验证码
	private String code;
	//密码
	private String password;
	//再次输入的密码
	private String two_password;
	
	/**
	 * Built once in init and started each time a code request succeeds.
	 */
	private TimeCount time ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		findViews();
		init();
		addListeners();
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			// Stops pending ticks so they no longer update btn_verify after the activity is gone.
			time.cancel();
		}
		super.onDestroy();
	}
	/**
	 * find views
	 */
	private void findViews() {
		et_phone = (EditText) findViewById(R.id.phone);
		et_code = (EditText) findViewById(R.id.code);
		et_password = (EditText) findViewById(R.id.password);
		et_password_again = (EditText) findViewById(R.id.password_again);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_back = (Button) findViewById(R.id.btn_back);
	}
	
	private void init(){
		actionBar.hide();
		userInfoNet=new UserInfoNet(ForgotPasswordActivity.this,((MyApp)getApplication()).getAuthToken());
		// 60000 ms total with a 1000 ms step gives roughly one label update per second, counting
		// down from about "59秒".
		time=new TimeCount(60000, 1000);
	}
	
	/**
	 * add all listeners
	 */
	private void addListeners() {
		btn_verify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phone=et_phone.getText().toString();
				if(verificationPhone(phone)){
					userInfoNet.forgotPassword(phone, new RESTListener() {
						
						@Override
						public void onSuccess(Object response) {
							// The countdown starts only after the server accepted the request, so
							// a failed request leaves the button usable.
							time.start();
							// Whatever the server returns is kept as the expected code; if the
							// user never requested one, code stays null and the equality check in
							// VerificationAll fails with the wrong-code toast.
							code=response.toString();
							((MyApp)getApplication()).showToastMessage("验证码发送成功");
						}
						
						@Override
						public void onError(Object response) {
							((MyApp)getApplication()).showToastMessage(response.toString());
						}
					});
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These fields must be refreshed here because VerificationAll reads them rather
				// than the EditTexts.
				phone=et_phone.getText().toString();
				password=et_password.getText().toString();
				two_password=et_password_again.getText().toString();
				if(VerificationAll()){
					// Sends the code stored from the earlier forgotPassword reply, not the typed
					// text; VerificationAll has already required them to be equal.
					userInfoNet.retrievalPassword(code, phone, password, new RESTListener() {
						
						@Override
						public void onSuccess(Object response) {
							((MyApp)getApplication()).showToastMessage(response.toString()+",返回到登录界面");
							Intent intent =new Intent(ForgotPasswordActivity.this, SignInActivity.class);
							startActivity(intent);
							finish();
						}
						
						@Override
						public void onError(Object response) {
							((MyApp)getApplication()).showToastMessage(response.toString());
						}
					});
				}
				
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(ForgotPasswordActivity.this, SignInActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * 验证手机号
	 */
	private boolean verificationPhone(String phone) {
		if (phone != null) {
			if (!"".equals(phone.trim())) {
				// matches() needs the whole string to fit: "13800138000" (11 digits, leading 1)
				// passes, while "1380013800" (10 digits) or " 13800138000" (leading space, since
				// only the emptiness test trims) fails.
				Pattern pattern = Pattern.compile("1[0-9]{10}");
				Matcher matcher = pattern.matcher(phone);
				if (matcher.matches()) {
					return true;
				} else {
					((MyApp) getApplication()).showToastMessage("手机号码格式错误，请重新输入");
					return false;
				}
			} else {
				((MyApp) getApplication()).showToastMessage("手机号为空，请输入手机号码");
				return false;
			}
		} else {
			((MyApp) getApplication()).showToastMessage("手机号为空，请输入手机号码");
			return false;
		}
	}
	
	/**
	 * 验证手机号、验证码和两次密码是否正确
	 */
	private boolean VerificationAll() {
		// Checks run in a fixed order and stop at the first failure with its own toast; for the
		// password only length is tested here, so "abc12" (5) is rejected and "123456" passes.
		if (verificationPhone(phone)) {
			if (!"".equals(et_code.getText().toString())) {
				if (et_code.getText().toString().equals(code)) {
					if (password.length() < 6) {
						((MyApp) getApplication()).showToastMessage("密码必须为长度为6位以上的数字和英文字母组成");
						return false;
					} else {
						if (password.equals(two_password)) {
							return true;
						} else {
							((MyApp) getApplication()).showToastMessage("两次密码输入不一致，请核对后重新输入");
							return false;
						}
					}
				} else {
					((MyApp) getApplication()).showToastMessage("验证码错误，请输入正确的验证码");
					return false;
				}
				
			} else {
				((MyApp) getApplication()).showToastMessage("验证码不能为空，请输入正确的验证码");
				return false;
			}

		} else {
			// No toast here, because verificationPhone already showed one.
			return false;
		}
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label, white text and clickability once the 60 seconds are
			// over.
			btn_verify.setText(R.string.getverify);
			btn_verify.setTextColor(getResources().getColor(R.color.white));
			btn_verify.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, e.g. 59999 ms shows "59秒"; disabling on every tick keeps
			// the button locked during the countdown.
			btn_verify.setEnabled(false);
			btn_verify.setTextColor(getResources().getColor(R.color.gray));
			btn_verify.setText(millisUntilFinished / 1000+"秒");
		}
	}
}
