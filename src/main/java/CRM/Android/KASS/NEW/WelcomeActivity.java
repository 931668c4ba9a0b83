/*
 * Splash screen that reads saved credentials from the "userInfo" shared preferences and either
 * tries an automatic login or goes straight to GuidepageActivity. With no saved username or
 * password, it plays the hold animation and passes "signin" as the "fromwelcome" extra. Otherwise
 * it calls AccountNet.login. On success it fills the MyApp session, saves the credentials again,
 * fetches config and passes "sliedmenu". A null response or an error falls back to the "signin"
 * path. The welcome bitmap is loaded once in onCreate, reused by both animation paths and recycled
 * in onDestroy.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.GuidePage.GuidepageActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Account;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.AccountNet;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.util.BitmapManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

public class WelcomeActivity extends BaseActivity {
    private GestureDetector gestureDetector;
    private ImageView welcome;
    private float distance;
    private long start;// 记录起始time
    private TextView word;
    private BitmapDrawable bitmapDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.hide();
        setContentView(R.layout.welcome);
        start = System.currentTimeMillis();
        welcome = (ImageView) findViewById(R.id.llt_welcome);
        word = (TextView) findViewById(R.id.word);
        // This one drawable backs the image on both paths; setWelcomeImage and
        // setAnimation_unlogin set it again, and onDestroy recycles its bitmap.
        bitmapDrawable = new BitmapDrawable(BitmapManager.readBitMap(this, R.drawable.welcome));
        welcome.setBackgroundDrawable(bitmapDrawable);
        islogin();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The bitmap is recycled only if it is not already recycled; this runs after the
        // navigation paths have finished the activity.
        if (!bitmapDrawable.getBitmap().isRecycled()) {
            bitmapDrawable.getBitmap().recycle();
        }
    }

    /**
     * 查询本地保存的帐号信息
     */
    private void islogin() {
        SharedPreferences settings = getSharedPreferences("userInfo", 0);
        String usernameString = settings.getString("username", "");
        String userpassswordString = settings.getString("password", "");
        String orgname = settings.getString("orgname", "");
        // getString returns "" when a key is absent, so a missing or empty username or password
        // means no login is attempted.
        if (userpassswordString.equals("") || usernameString.equals("")) {
            word.setText("用科技成就你的坚持");
            setAnimation_unlogin();
        } else {
            // The saved organization name replaces the default slogan only when one was stored;
            // the login request is sent either way.
            if (!orgname.equals("")) {
                word.setText(orgname);
            } else {
                word.setText("用科技成就你的坚持");
            }
            // 获取用户数据
            redirectTo(usernameString, userpassswordString);

        }
    }

    /**
     * 获取用户数据
     *
     * @param username
     * @param password
     */
    private void redirectTo(final String username, final String password) {

        AccountNet accountNet = new AccountNet(this);
        Account model = new Account();
        model.account = username;
        model.password = password;
        accountNet.login(model, new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                // 页面跳转
                MyApp myapp;
                SharedPreferences settings;
                // A null response is treated like a failed login and leads to the sign-in path.
                if (response == null) {
                    setAnimation_unlogin();
                } else if (!response.toString().equals("")) {
                    Account account = (Account) response;
                    myapp = ((MyApp) getApplication());
                    myapp.setloginStatus(true);
                    // A username containing "@" is stored as the email and the phone is cleared;
                    // any other username, such as a plain digit string, is stored as the phone.
                    if (username.contains("@")) {
                        myapp.setEmail(username);
                        myapp.setphone(null);
                    } else {
                        myapp.setEmail(null);
                        myapp.setphone(username);
                    }
                    // The start time is kept in whole seconds since the epoch, not milliseconds.
                    myapp.setStartTime(System.currentTimeMillis() / 1000);
                    myapp.setAuthToken(account.token);
                    myapp.setAccount(account);

                    // The organization lookup is asynchronous and does not delay navigation. Its
                    // name is written later into the account held by MyApp.getInstance(), and
                    // errors are ignored.
                    if (account.user.getOrganization_id() != null) {
                        // 获取公司名
                        UserInfoNet infoNet = new UserInfoNet(WelcomeActivity.this, account.token);
                        infoNet.organizationInfo(new RESTListener() {
                            @Override
                            public void onSuccess(Object response) {
                                Account account = (Account) response;
                                MyApp.getInstance().getAccount().setOrganizationInfo_name(account.getOrganizationInfo_name());

                            }

                            @Override
                            public void onError(Object response) {

                            }
                        });
                    }

                    settings = getSharedPreferences("userInfo", 0);
                    // Credentials are saved again only after a successful login; commit writes
                    // synchronously before navigation begins.
                    settings.edit().putString("username", username).putString("password", password).commit();

                    // 获取配置
                    ((MyApp) getApplication()).fetchConfig();
                    setWelcomeImage(myapp.getAuthToken());
                }

            }

            @Override
            public void onError(Object response) {
                setAnimation_unlogin();

            }
        });

    }

    /**
     * 显示欢迎图片并跳转
     */
    private void setWelcomeImage(String token) {
        welcome.setBackgroundDrawable(bitmapDrawable);
        // Alpha runs from 1 to 1, so nothing visibly changes; the 1500 ms animation only acts as a
        // timer whose end starts navigation.
        AlphaAnimation aa = new AlphaAnimation((float) 1, (float) 1);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        aa.setDuration(1500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(aa);
        animationSet.setFillAfter(true);
        welcome.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(WelcomeActivity.this, GuidepageActivity.class);
                // This path passes "sliedmenu" to GuidepageActivity, while setAnimation_unlogin
                // passes "signin"; finish removes the splash from the back stack.
                intent.putExtra("fromwelcome", "sliedmenu");
                startActivity(intent);
                WelcomeActivity.this.finish();

            }
        });

    }

    /**
     * Same 1500 ms no-op fade as setWelcomeImage; it differs only in the "signin" extra. It runs
     * for missing credentials, a null login response and login errors.
     */
    public void setAnimation_unlogin() {
        welcome.setBackgroundDrawable(bitmapDrawable);
        AlphaAnimation aa = new AlphaAnimation((float) 1, (float) 1);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        aa.setDuration(1500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(aa);
        animationSet.setFillAfter(true);
        welcome.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(WelcomeActivity.this, GuidepageActivity.class);
                intent.putExtra("fromwelcome", "signin");
                startActivity(intent);
                WelcomeActivity.this.finish();
            }
        });
    }

    /**
     * 返回是否是wifi网络
     *
     * @return
     */
    public boolean isWIFI() {
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null and the method returns false;
        // only a Wi-Fi type returns true.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * 根据屏幕宽高比返回图片size
     */
    private String getImageSize() {
        WindowManager wm = this.getWindowManager();
        @SuppressWarnings("deprecation")
        Display display = wm.getDefaultDisplay();
        double width = display.getWidth();
        @SuppressWarnings("deprecation")
        double height = display.getHeight();
        // The checks run from the widest ratio down, and the first one that matches wins. For
        // example, 320x480 gives 0.667, which returns "320-480". 480x800 gives 0.6, which returns
        // "480-800". 720x1280 gives 0.5625, which is not above 0.58, so it returns "720-1280".
        double ratio = width / height;
        if (ratio > 0.71) {
            return "240-480";
        } else if (ratio > 0.633) {
            return "320-480";
        } else if (ratio > 0.58) {
            return "480-800";
        } else {
            return "720-1280";
        }
    }

}
