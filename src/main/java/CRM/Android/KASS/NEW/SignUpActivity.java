/*
 * Final sign-up step: takes the phone number verified on SignUpVerifyActivity from the "account"
 * intent extra, collects a password, and creates the account through AccountNet. onCreate reads
 * the extra before building the views, and addListeners wires the submit button to SiginUp(). A
 * successful reply logs the user in much as SignInActivity does: it stores the session in MyApp
 * and the credentials in "userInfo", then opens the sliding-menu screen. Back and the
 * back-to-login link lead to the verify and sign-in screens.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.KeyboardLinearLayout;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.AccountNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends BaseActivity {

	private static final String Actvitity_TAG = "SiginUpActivity";
	private EditText inputpassword, inputpasswordagin;
	private TextView knowmore, backlogin;
	/**
	 * The account identifier handed over by SignUpVerifyActivity.next(); SiginUp() uses it as the
	 * username.
	 */
	private String accountString;
	private Button gone;
	private KeyboardLinearLayout layout_container;
	private LinearLayout sigin_LL;
	private RelativeLayout sigin_password_bottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountString = getIntent().getStringExtra("account");
		setContentView(R.layout.sigin_password);
		actionBar.hide();
		findViews();
		addListeners();
	}

	/**
	 * Back reopens the verify screen as a new activity, because SignUpVerifyActivity finished
	 * itself when it opened this one.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, SignUpVerifyActivity.class);
		startActivity(intent);
		finish();

	}

	private void findViews() {
		inputpassword = (EditText) findViewById(R.id.inputpassword);
		inputpasswordagin = (EditText) findViewById(R.id.inputpasswordagin);
		gone = (Button) findViewById(R.id.gone);
		knowmore = (TextView) findViewById(R.id.knowmore);
		backlogin = (TextView) findViewById(R.id.backlogin);
		layout_container = (KeyboardLinearLayout) findViewById(R.id.sign_password);
		sigin_LL = (LinearLayout) findViewById(R.id.sigin_LL);
		sigin_password_bottom = (RelativeLayout) findViewById(R.id.sigin_password_bottom);
	}

	private void addListeners() {
		gone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SiginUp();

			}
		});
		knowmore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpActivity.this,
						AppInfoActivity.class);
				startActivity(intent);

			}
		});
		backlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SignUpActivity.this,
						SignInActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// When the keyboard opens and its proposed height is at most sigin_LL's height, the
		// container shifts up by the difference; for example, 500 and 350 give a top padding of
		// -150. The bottom bar is hidden either way and comes back, with zero padding, when the
		// keyboard closes.
		layout_container
				.setKeyboardShowListener(new KeyboardLinearLayout.KeyboardShowListener() {
					@Override
					public void onKeyboardShowed(int proposedheight,
							int actualHeight) {
						if (proposedheight <= sigin_LL.getHeight())
							layout_container.setPadding(0, -(sigin_LL
									.getHeight() - proposedheight), 0, 0);
						sigin_password_bottom.setVisibility(View.GONE);
					}

					@Override
					public void onKeyBoardHidden(int proposedheight,
							int actualHeight) {
						layout_container.setPadding(0, 0, 0, 0);
						sigin_password_bottom.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Checks run in order: account, empty password, password shorter than 6 characters after
	 * trimming, then an empty second field. The first failure shows its toast and nothing is sent;
	 * for example, "abc12" is rejected by the length check.
	 */
	private void SiginUp() {
		final String username = accountString;
		if (username.equals("")) {
			((MyApp) getApplication()).showToastMessage(getResources()
					.getString(R.string.account_null));

		} else {
			final String password = inputpassword.getText().toString().trim();
			String passwordrepeat = inputpasswordagin.getText().toString()
					.trim();
			if (password.equals("")) {
				((MyApp) getApplication()).showToastMessage(getResources()
						.getString(R.string.password_null));

			} else if (password.length() < 6) {
				((MyApp) getApplication()).showToastMessage(getResources()
						.getString(R.string.password_minlength));

			} else if (passwordrepeat.equals("")) {

				((MyApp) getApplication()).showToastMessage(getResources()
						.getString(R.string.username_null));

			} else {
				AccountNet accountNet = new AccountNet(this);
				final Account model = new Account();
				model.account = username;
				model.password = password;
				model.name = passwordrepeat;
				// The device identifier from TelephonyManager goes with the request as
				// device_token.
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				model.device_token = tm.getDeviceId();

				final RESTListener restListener = new RESTListener() {
					@Override
					public void onSuccess(Object response) {
						// A null reply is read as the phone number already being registered, and a
						// reply whose toString() is empty does nothing.
						if (response == null) {

							((MyApp) getApplication())
									.showToastMessage(getResources().getString(
											R.string.phone_is_exist));

						} else {

							if (!response.toString().equals("")) {
								Account account = ((Account) response);

								MyApp myapp = (MyApp) getApplication();
								myapp.setloginStatus(true);
								// As in SignInActivity, an "@" decides whether MyApp keeps the
								// username as email or as phone, and the other is cleared.
								if (username.contains("@")) {

									myapp.setEmail(username);
									myapp.setphone(null);
								} else {
									myapp.setEmail(null);
									myapp.setphone(username);
								}
								myapp.setAuthToken(account.token);

								myapp.setAccount(account);
								// Saving the credentials lets SignInActivity pre-fill them the
								// next time it starts.
								SharedPreferences settings = getSharedPreferences(
										"userInfo", 0);
								settings.edit()
										.putString("username", username)
										.putString("password", password)
										.commit();
								Intent intent = new Intent();

								intent.setClass(SignUpActivity.this,
										SlidingMenuActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);

							}

						}

					}

					// An error only shows the reply text; the fields stay filled so the user can
					// try again.
					@Override
					public void onError(Object response) {

						((MyApp) getApplication())
								.showToastMessage(response.toString());
					}
				};

				accountNet.create(model, restListener);
			}

		}

	}

	/**
	 * 判断是否是邮箱
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {

		// Same pattern as SignInActivity.isEmail: it must match the whole string, and both sides
		// of "@" need at least two characters with a letter or digit at each end.
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

		Pattern p = Pattern.compile(strPattern);

		Matcher m = p.matcher(strEmail);

		return m.matches();
	}

}
