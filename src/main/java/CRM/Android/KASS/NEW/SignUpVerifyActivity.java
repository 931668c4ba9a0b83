/*
 * First sign-up step: sends a verification code to a phone number and checks what the user types
 * against it before opening SignUpActivity. The verify button checks the number, starts the
 * 60-second TimeCount that locks the button, and asks AccountNet for a code. The reply is kept in
 * code together with the number it was sent to. next(), reached from the next button or the code
 * field's editor action, compares the typed number and code with that stored pair and passes the
 * number on as the "account" extra.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.KeyboardLinearLayout;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.AccountNet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpVerifyActivity extends BaseActivity {

	private static final String Actvitity_TAG = "Sigin_verifyActivity";
	private Button btn_verify;
	private KeyboardLinearLayout layout_container;
	private EditText inputaccount, inputverify;
	private Button btn_next, btn_back;
	private LinearLayout layoutpop;
	private TimeCount time;
	/**
	 * Holds "phone,code" from the last successful request; it stays null until one arrives, so
	 * next() rejects any input before then.
	 */
	private String code = null;

	public String getCode() {
		return code;
	}

	public void setCode(String _code) {
		this.code = _code;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sigin_verify);
		actionBar.hide();
		findViews();
		addListeners();
	}

	private void findViews() {
		inputaccount = (EditText) findViewById(R.id.inputaccount);
		inputverify = (EditText) findViewById(R.id.inputverify);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_back = (Button) findViewById(R.id.btn_back);
		layout_container = (KeyboardLinearLayout) findViewById(R.id.sigin_container);
		layoutpop = (LinearLayout) findViewById(R.id.sign_pop);
		// Runs for 60,000 ms with a tick every 1,000 ms; it is created once and started again for
		// each accepted request.
		time = new TimeCount(60000, 1000);
	}

	private void addListeners() {
		inputverify
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						next();

						return false;
					}
				});
		btn_verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (inputaccount.getText().toString().trim().equals("")) {

					((MyApp) getApplication())
							.showToastMessage(getResources().getString(
									R.string.account_null));

				} else if (!isCellphone(inputaccount.getText().toString()
						.trim())) {
					((MyApp) getApplication()).showToastMessage(getResources()
							.getString(R.string.phone_input_error));

				} else {
					// The countdown starts before the request returns, so the button stays locked
					// even if the request fails.
					time.start();

					AccountNet accountNet = new AccountNet(
							SignUpVerifyActivity.this);

					accountNet.code(inputaccount.getText().toString().trim(),
							new RESTListener() {

								@Override
								public void onSuccess(Object response) {

									MyApp application = ((MyApp) getApplication());

									// Joining the number with the reply ties the code to the
									// number it was requested for. For example, number 13800138000
									// and reply 4821 store "13800138000,4821".
									setCode(inputaccount.getText().toString()
											.trim()
											+ ","
											+ response.toString());
									((MyApp) getApplication())
											.showToastMessage(getResources()
													.getString(
															R.string.verify_already_send));
								}

								@Override
								public void onError(Object response) {

									((MyApp) getApplication())
											.showToastMessage(response
													.toString());
								}
							});

				}
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				next();

			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SignUpVerifyActivity.this,
						SignInActivity.class);
				startActivity(intent);
				finish();
			}
		});

		layout_container
				.setKeyboardShowListener(new KeyboardLinearLayout.KeyboardShowListener() {
					@Override
					public void onKeyboardShowed(int proposedheight,
							int actualHeight) {
						// Shifts the container up by layoutpop's height minus proposedheight when
						// the keyboard would cover it; for example, 420 and 300 give a top padding
						// of -120.
						if (proposedheight <= layoutpop.getHeight())
							layout_container.setPadding(0, -(layoutpop
									.getHeight() - proposedheight), 0, 0);
						btn_back.setVisibility(View.GONE);
					}

					@Override
					public void onKeyBoardHidden(int proposedheight,
							int actualHeight) {
						layout_container.setPadding(0, 0, 0, 0);
						btn_back.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, SignInActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Cancelling the timer stops onTick and onFinish from touching btn_verify after the screen is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Repeats the number checks from the verify button, since the number may have been edited
	 * after the code was sent, then requires a code.
	 */
	public void next() {
		if (inputaccount.getText().toString().trim().equals("")) {
			((MyApp) getApplication()).showToastMessage(getResources()
					.getString(R.string.account_null));

		} else if (!isCellphone(inputaccount.getText().toString().trim())) {
			((MyApp) getApplication()).showToastMessage(getResources()
					.getString(R.string.phone_input_error));

		} else if (inputverify.getText().toString().trim().equals("")) {
			((MyApp) getApplication()).showToastMessage(getResources()
					.getString(R.string.verify_null));

		} else {
			MyApp application = ((MyApp) getApplication());
			// The typed number and code are joined the same way as in the onSuccess handler and
			// must equal the stored pair exactly. Changing either the number or the code after the
			// request makes them differ.
			if (!(inputaccount.getText().toString().trim() + ","
					+ inputverify.getText().toString().trim()).equals(getCode())) {
				((MyApp) getApplication())
						.showToastMessage(getResources().getString(
								R.string.phoneorverifyerror));
			} else {
				Intent intent = new Intent(this, SignUpActivity.class);
				intent.putExtra("account", inputaccount.getText().toString()
						.trim());
				startActivity(intent);
				finish();

			}

		}

	}

	/**
	 * 判断是否是手机号
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isCellphone(String phone) {
		// The whole string must be "1" followed by exactly ten digits; "13800138000" passes, while
		// "138-0013-8000" fails.
		Pattern p = Pattern.compile("1[0-9]{10}");

		Matcher m = p.matcher(phone);

		return m.matches();

	}

	/**
	 * A countdown that keeps btn_verify disabled and grey while it shows the remaining seconds.
	 * When time runs out, it re-enables the button with the getverify label and white text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_verify.setText(R.string.getverify);
			btn_verify.setTextColor(getResources().getColor(R.color.white));
			btn_verify.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_verify.setEnabled(false);
			btn_verify.setTextColor(getResources().getColor(R.color.gray));
			// Integer division drops the fraction, so 42,500 ms remaining shows "42秒".
			btn_verify.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
