/*
 * Signs a user in with a phone number or email address and a password, then opens the main
 * sliding-menu screen. onCreate builds the views, and findViews pre-fills the fields from the
 * "userInfo" preferences that a previous successful login wrote. addListeners routes both the
 * login button and the password field's editor action into login(). login() checks the input on
 * the UI thread, sends the credentials through AccountNet after a short delay, and on success
 * stores the session in MyApp and the credentials back in "userInfo". While the soft keyboard is
 * open, a listener shifts the layout up and hides the sign-up button.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.KeyboardLinearLayout;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.AccountNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.slidemenu.SlidingMenuActivity;
import CRM.Android.KASS.views.LoadingDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	private EditText accountname, accountpassword;
	private Button btn_sigin, btn_login;
	TextView forgotPassword;
	KeyboardLinearLayout klt_container;
	LoadingDialog loadingDialog;
	RelativeLayout rlt_login_1, rlt_login_2, rlt_login_3;
	boolean isShowDialog = true;
	Handler handler = new Handler();
	LinearLayout user_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		actionBar.hide();
		findViews();
		addListeners();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Looks up the views and creates the loading dialog. Touching outside the dialog cannot close
	 * it, so a tap cannot dismiss it while a login is running.
	 */
	private void findViews() {
		accountname = (EditText) findViewById(R.id.accountname);
		accountpassword = (EditText) findViewById(R.id.password);
		btn_sigin = (Button) findViewById(R.id.sigin);
		btn_login = (Button) findViewById(R.id.login);
		forgotPassword = (TextView) findViewById(R.id.forgotPassword);
		rlt_login_2 = (RelativeLayout) findViewById(R.id.login_rl2);
		rlt_login_3 = (RelativeLayout) findViewById(R.id.login_rl1);
		klt_container = (KeyboardLinearLayout) findViewById(R.id.login_rl);

		loadingDialog = new LoadingDialog(this, R.style.dialog_window2, 0);
		loadingDialog.setCanceledOnTouchOutside(false);

		// Reads the same "userInfo" preferences that login() writes after a success; when nothing
		// is saved, both fields get an empty string.
		SharedPreferences settings = getSharedPreferences("userInfo", 0);

		accountname.setText(settings.getString("username", ""));
		accountpassword.setText(settings.getString("password", ""));
		forgotPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 设置下划线

		if (accountname.getText().toString().trim().length() > 0) {
			accountpassword.setFocusable(true);
			accountpassword.requestFocus();
		}
	}

	@SuppressLint("NewApi")
	private void addListeners() {
		btn_sigin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SignInActivity.this,
						SignUpVerifyActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Any editor action on the password field, such as the keyboard's done key, starts a
		// login; returning false lets the field still run its default handling of the action.
		accountpassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						login();
						return false;
					}
				});

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login();
			}
		});

		// While the soft keyboard is open the container is pushed up and the sign-up button is
		// hidden; closing the keyboard restores both.
		klt_container.setKeyboardShowListener(new KeyboardLinearLayout.KeyboardShowListener() {

			@Override
			public void onKeyboardShowed(int proposedheight, int actualHeight) {

				btn_sigin.setVisibility(View.GONE);
				// Steps the top padding down one pixel at a time to -(rlt_login_3 height -
				// proposedheight), and only the last value stays. Example: height 400 and
				// proposedheight 300 ends at padding -100. If proposedheight is larger than the
				// height, the loop does not run and the padding is left unchanged.
				for (int i = 0; i >= -(rlt_login_3.getMeasuredHeight() - proposedheight); i--) {
					klt_container.setPadding(0, i, 0, 0);
				}
			}

			@Override
			public void onKeyBoardHidden(int proposedheight, int actualHeight) {

				btn_sigin.setVisibility(View.VISIBLE);
				klt_container.setPadding(0, 0, 0, 0);
			}
		});

		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignInActivity.this,
						ForgotPasswordActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Shows the loading dialog first and posts the rest to the container's message queue, so the
	 * dialog is on screen before validation and the network call start. Each validation failure
	 * shows a toast and dismisses the dialog before returning.
	 */
	public void login() {
		loadingDialog.show();
		klt_container.post(new Runnable() {

			public void run() {

				final String username;
				final String password;

				username = accountname.getText().toString().trim();
				if (username.equals("")) {
					((MyApp) getApplication())
							.showToastMessage(getResources().getString(
									R.string.account_null));
					loadingDialog.dismiss();
					return;
				} else {
					if (username.contains("@")) {
						if (!SignInActivity.isEmail(username)) {
							((MyApp) getApplication())
									.showToastMessage(getResources()
											.getString(
													R.string.email_input_error));
							loadingDialog.dismiss();
							return;
						}
					} else if (!SignInActivity.isCellphone(username)) {
						((MyApp) getApplication())
								.showToastMessage(getResources().getString(
										R.string.phone_input_error));
						loadingDialog.dismiss();
						return;
					}
				}

				// The password is trimmed, so leading and trailing spaces are neither sent nor
				// saved.
				password = accountpassword.getText().toString().trim();

				if (password.equals("")) {

					((MyApp) getApplication())
							.showToastMessage(getString(R.string.password_null));

					loadingDialog.dismiss();
					return;
				}

				// Handles the login reply. A null response counts as failed credentials, a
				// response whose toString() is empty is ignored, and anything else is cast to
				// Account and becomes the session.
				final RESTListener restListener = new RESTListener() {
					@Override
					public void onSuccess(Object response) {

						isShowDialog = false;
						if (response == null) {
							loadingDialog.dismiss();

							((MyApp) getApplication())
									.showToastMessage(getResources().getString(
											R.string.loginfalsed));

						} else {

							if (!response.toString().equals("")) {
								Account account = ((Account) response);

								MyApp myapp = (MyApp) getApplication();
								myapp.setloginStatus(true);
								// The username kind decides again whether MyApp keeps it as email
								// or as phone; the other field is set to null so a previous
								// session's value does not stay.
								if (username.contains("@")) {

									myapp.setEmail(username);
									myapp.setphone(null);
								} else {
									myapp.setEmail(null);
									myapp.setphone(username);
								}

								myapp.setAuthToken(account.token);

								myapp.setAccount(account);
								//判断有没有公司
								if(account.user.getOrganization_id()!=null){
									// Only users with an organization id trigger the organization
									// lookup. It is not awaited: the screen change below happens
									// at once, and the name arrives later into MyApp's account
									// and, when it is non-null, into the "orgname" preference.
									UserInfoNet infoNet = new UserInfoNet(
											SignInActivity.this,
											account.token);
									infoNet.organizationInfo(new RESTListener() {
										@Override
										public void onSuccess(Object response) {
											
											Account account = (Account) response;
											MyApp.getInstance().getAccount().setOrganizationInfo_name(account.getOrganizationInfo_name());
											if(account.getOrganizationInfo_name()!=null){
												SharedPreferences settings = getSharedPreferences(
														"userInfo", 0);
												settings.edit().putString("orgname", account.getOrganizationInfo_name()).commit();
												
											}
											
										}

										@Override
										public void onError(Object response) {
										}
									});
								}
								
								// Saves the trimmed username and password so findViews can
								// pre-fill them next time.
								SharedPreferences settings = getSharedPreferences(
										"userInfo", 0);
								settings.edit()
										.putString("username", username)
										.putString("password", password)
										.commit();

								loadingDialog.dismiss();
								Intent intent = new Intent();

								intent.setClass(SignInActivity.this,
										SlidingMenuActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);

							}

						}

					}

					@Override
					public void onError(Object response) {
						loadingDialog.dismiss();
						((MyApp) getApplication())
								.showToastMessage(response.toString());

					}
				};

				final AccountNet accountNet = new AccountNet(SignInActivity.this);

				Account model = new Account();
				model.account = username;
				model.password = password;
				final Account moAccount = model;
				Log.i(TAG, "model.device_token" + model.device_token);
				Log.i(TAG, "moAccount.device_token" + moAccount.device_token);

				// The request goes out 500 ms later from rlt_login_3's queue rather than at once;
				// the dialog stays shown until a reply arrives.
				rlt_login_3.postDelayed(new Runnable() {
					@Override
					public void run() {
						accountNet.login(moAccount, restListener);
					}
				}, 500);
				// Shows the sign-up button again, since the keyboard listener may have hidden it.
				btn_sigin.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 判断是否是手机号
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean isCellphone(String phone) {
		// matches() requires the whole string to fit: "1" followed by exactly ten digits, 11
		// digits in all. "13800138000" passes, while "1380013800" (10 digits) and "+8613800138000"
		// fail.
		Pattern p = Pattern.compile("1[0-9]{10}");

		Matcher m = p.matcher(phone);

		return m.matches();

	}

	/**
	 * 判断是否是邮箱
	 * 
	 * @param strEmail
	 * @return
	 */
	public static boolean isEmail(String strEmail) {

		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";

		Pattern p = Pattern.compile(strPattern);

		Matcher m = p.matcher(strEmail);

		return m.matches();
	}

}
