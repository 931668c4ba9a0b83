/*
 * Edits one text value and returns it to the caller as the "useredit" extra. The starting text and
 * a title come from the launching intent. The title is matched against label strings in
 * useredittoresultcode, and the resulting code sets the result code, the keyboard type and whether
 * an empty value may be returned. When the launching intent has an "email" extra, the text must
 * pass isEmail before the screen closes. onCreate reads the extras first, because initBar,
 * initinputtype and initdata all depend on title.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.MethodBuilder;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayoutForInputActivity extends BaseActivity {
    private static final String Actvitity_TAG = "UserInfoActivity";
    /**
     * Starting text from the "useredit" extra; initdata copies it into the edit field, and nothing
     * else reads it.
     */
    String useredittext;
    String back;
    EditText user_info_ediText;
    TextView txt_userinfo;
    /**
     * Title from the "title" extra; it is the only input to useredittoresultcode, so it decides
     * the result code, the keyboard type and whether empty input may be returned.
     */
    String title;
    MobileHeader mobileHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit);
        Intent intent = getIntent();
        useredittext = intent.getStringExtra("useredit");
        title = intent.getStringExtra("title");
        initBar();
        // findViews must run before initinputtype and initdata, because both use the EditText and
        // TextView fields it fills.
        findViews();
        initinputtype();
        initdata();

    }

    private void initBar() {
        hideAllItem();
        actionBar.setTitle(title);
        setHomeSelected(new MethodBuilder() {

            @Override
            public void startMethod() {
                LayoutForInputActivity.this.finish();

            }
        });

        setMoreItemVisible(true);
        setMoreIcon(R.drawable.action_ok);
        // The confirm action reads the edit field when tapped, so it returns whatever the user
        // typed, not the starting text.
        setMoreSelected(new MethodBuilder() {

            @Override
            public void startMethod() {
                Intent intent = new Intent();
                // This check and the next one are separate ifs: empty input shows the toast and
                // then still reaches the else branch below.
                if (user_info_ediText.getText().toString().equals("")) {
                    ((MyApp) getApplication()).showToastMessage(getString(R.string.tipcontent));
                }
                if (!user_info_ediText.getText().toString().equals("")) {
                    // Only the presence of the "email" extra is tested, not its value; text that
                    // fails isEmail shows an error toast and leaves the screen open.
                    if ((getIntent().hasExtra("email"))) {
                        if (isEmail(user_info_ediText.getText().toString())) {
                            intent.putExtra("useredit", user_info_ediText.getText().toString());
                            setResult(useredittoresultcode(title), intent);
                            LayoutForInputActivity.this.finish();
                        } else {
                            ((MyApp) getApplication()).showToastMessage(getString(R.string.email_input_error));
                        }
                    } else {
                        intent.putExtra("useredit", user_info_ediText.getText().toString());
                        setResult(useredittoresultcode(title), intent);
                        LayoutForInputActivity.this.finish();
                    }

                } else {
                    // Empty input is returned only for code 6; for example, an empty field under
                    // that title shows the toast and then returns "" with result code 6, while any
                    // other title keeps the screen open.
                    if (6 == useredittoresultcode(title)) {
                        intent.putExtra("useredit", user_info_ediText.getText().toString());
                        setResult(useredittoresultcode(title), intent);
                        LayoutForInputActivity.this.finish();
                    }
                }
            }
        });
    }

    private void initHeader() {
        // 标头
        mobileHeader = (MobileHeader) super.findViewById(R.id.groupheader);
        mobileHeader.setLeftButtonText(getString(R.string.m_cancel));
        mobileHeader.setRightButtonText(getString(R.string.m_save));
        mobileHeader.setTitleText(title);
        mobileHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
        mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutForInputActivity.this.finish();
            }
        });
        mobileHeader.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (user_info_ediText.getText().toString().equals("")) {
                    ((MyApp) getApplication()).showToastMessage(getString(R.string.tipcontent));
                }
                if (!user_info_ediText.getText().toString().equals("")) {
                    if ((getIntent().hasExtra("email"))) {
                        if (isEmail(user_info_ediText.getText().toString())) {
                            intent.putExtra("useredit", user_info_ediText.getText().toString());
                            setResult(useredittoresultcode(title), intent);
                            finish();
                        } else {
                            ((MyApp) getApplication()).showToastMessage(getString(R.string.email_input_error));
                        }
                    } else {
                        intent.putExtra("useredit", user_info_ediText.getText().toString());
                        setResult(useredittoresultcode(title), intent);
                        finish();
                    }

                } else {
                    if (6 == useredittoresultcode(title)) {
                        intent.putExtra("useredit", user_info_ediText.getText().toString());
                        setResult(useredittoresultcode(title), intent);
                        finish();
                    }
                }
            }
        });
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    private void findViews() {
        user_info_ediText = (EditText) findViewById(R.id.user_info_edit);
        txt_userinfo = (TextView) findViewById(R.id.txt_userinfo);

    }

    protected void initinputtype() {
        // Code 2 gets the email keyboard and code 5 gets a numeric one; every other code keeps the
        // input type set in the layout.
        if (useredittoresultcode(title) == 2) {
            user_info_ediText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (useredittoresultcode(title) == 5) {
            user_info_ediText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

    }

    private void initdata() {
        user_info_ediText.setText(useredittext);
        txt_userinfo.setText(title);
        // The title TextView is filled but hidden, so the title appears only in the action bar.
        txt_userinfo.setVisibility(View.GONE);
    }

    /**
     * Maps the title to a result code by exact string match; a title that matches no label gives
     * 0, and a null title throws NullPointerException at the first equals.
     */
    private int useredittoresultcode(String s) {
        int i = 0;
        // Each label is cut at its first full-width colon, so a label written as "Name：" matches
        // the title "Name"; a label without that colon is compared whole.
        if (s.equals(getString(R.string.customer_name).split("：")[0])) {
            i = 1;
        } else if (s.equals(getString(R.string.email).split("：")[0])) {
            i = 2;
        } else if (s.equals(getString(R.string.user_business).split("：")[0])) {
            i = 3;
        } else if (s.equals(getString(R.string.order_view_tab2).split("：")[0])) {
            i = 4;
        } else if (s.equals(getString(R.string.order_view_tab5).split("：")[0])) {
            i = 5;
        } else if (s.equals(getString(R.string.mood).split("：")[0])) {
            i = 6;
        } else if (s.equals(getString(R.string.customer_group).split("：")[0])) {
            i = 10;
        }
        return i;
    }

    private boolean Update_userinfo(String s) {
        return true;

    }
}
