/*
 * Shows the signed-in user's profile page. On each resume it fetches the user record through
 * UserInfoNet and fills the name, email, industry and mood rows, the order, task and note
 * counters, and the avatar. Tapping a row starts an edit screen with startActivityForResult, and
 * onActivityResult passes the returned text to upateUserInfo, which changes the cached userInfo
 * and sends it to the server. Tapping the avatar opens a bottom menu for gallery or camera, whose
 * picture goes through a crop screen (request 7) before updataAvatar uploads it. The request
 * codes, the shared urlSet and imageName tie the launchers to their result handlers.
 */
package CRM.Android.KASS.slidemenu;

import CRM.Android.KASS.NEW.LayoutForInputActivity;
import CRM.Android.KASS.NEW.LayoutForSelectedActivity;
import CRM.Android.KASS.NEW.Log;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.MenuDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoFragement extends BaseFragment
{
    private static final String TAG = "UserInfoActivity";
    private LinearLayout llt_usertrade;
    private LinearLayout llt_usermood;
    private LinearLayout llt_usermail;
    private LinearLayout llt_username;
    private TextView txt_user_name;
    private TextView txt_user_trade;
    private TextView txt_user_mail;
    private TextView txt_user_mood;
    private TextView ordernum;
    private TextView tasknum;
    private TextView notenum;
    /**
     * Holds no value anywhere in this class.
     */
    String id;
    private ProgressBar progressBar;
    /**
     * Last record received from the server; upateUserInfo edits this object in place, so nothing
     * is edited before the first successful fetch.
     */
    UserInfo userInfo;
    /**
     * Avatar URLs already requested, so that reloading the page on each resume does not download
     * the same picture again. It is emptied whenever loading fails or no URL is present, which
     * lets the next fetch try again.
     */
    private Set<String> urlSet;
    private ImageView user_ImageView;
    private int outputX = 70;
    private int outputY = 70;
    private int aspectX = 1;
    private int aspectY = 1;
    MobileHeader mobileHeader;
    /**
     * Timestamped file name chosen when the camera is launched; the request 6 result handler
     * rebuilds the photo path from it, so it must survive between the two calls.
     */
    String imageName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.user_info, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Records the page visit as an analytics event before the views are bound.
        MobclickAgent.onEvent(mActivity, "UserPage");
        // Views are looked up before listeners are attached, because addListeners dereferences the
        // fields that findViews sets.
        findViews();
        addListeners();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning from an edit or crop screen also re-fetches the
        // record from the server.
        initBar();
        getUserInfo();
    }

    /**
     * Sets up the header bar with a title and a left menu button that slides the menu open.
     */
    private void initHeader()
    {
        mobileHeader = (MobileHeader) getView().findViewById(
                R.id.groupheader);
        mobileHeader.setTitleText(R.string.personalpage);
        mobileHeader
                .setLeftButtonImageBackgroundResource(R.drawable.btn_menu);
        mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                slideByMenu();
            }
        });
        mobileHeader.setHeaderType(MobileHeader.ONLYSHOWLEFT);
    }

    private void initBar()
    {
        // The action bar is changed only when the activity reports this page as the last one
        // pushed, so it does not overwrite another page's bar.
        if ("personalpage".equals(mActivity.getLastPushed()))
        {
            mActivity.hideAllItem();
            mActivity.invalidateOptionsMenu();
            mActionBar.setTitle(R.string.personalpage);
        }
    }

    private void findViews()
    {
        MyApp application = (MyApp) mActivity.getApplication();
        urlSet = new HashSet<String>();
        llt_username = (LinearLayout) getView().findViewById(R.id.user_name);
        llt_usertrade = (LinearLayout) getView().findViewById(R.id.user_trade);
        llt_usermail = (LinearLayout) getView().findViewById(R.id.user_mail);
        llt_usermood = (LinearLayout) getView().findViewById(R.id.user_mood);
        txt_user_name = (TextView) getView().findViewById(R.id.user_name_text);
        txt_user_trade = (TextView) getView().findViewById(R.id.user_trade_text);
        txt_user_mail = (TextView) getView().findViewById(R.id.user_mail_text);
        txt_user_mood = (TextView) getView().findViewById(R.id.user_mood_text);
        ordernum = (TextView) getView().findViewById(R.id.ordernum);
        tasknum = (TextView) getView().findViewById(R.id.task_num);
        notenum = (TextView) getView().findViewById(R.id.notenum);
        user_ImageView = (ImageView) getView().findViewById(R.id.userimageview);
        progressBar = (ProgressBar) getView().findViewById(R.id.user_progressBar);
    }

    private void getUserInfo()
    {
        UserInfoNet userInfoNet = new UserInfoNet(mActivity,
                ((MyApp) mActivity.getApplication()).getAuthToken());
        userInfoNet.New(new RESTListener()
        {
            @Override
            public void onSuccess(Object response)
            {
                userInfo = (UserInfo) response;
                // Missing counters are shown as "0" rather than left blank.
                if (userInfo.getOrders() == null)
                {
                    ordernum.setText("0");
                }
                else
                {
                    ordernum.setText(userInfo.getOrders());
                }
                if (userInfo.getNotes() == null)
                {
                    notenum.setText("0");
                }
                else
                {
                    notenum.setText(userInfo.getNotes());
                }
                if (userInfo.getTasks() == null)
                {
                    tasknum.setText("0");
                }
                else
                {
                    tasknum.setText(userInfo.getTasks());
                }
                // The literal text "null" is treated as missing, the same as a Java null, and each
                // of these fields then shows an empty string.
                if (userInfo.name != null && !userInfo.name.equals("null"))
                {
                    txt_user_name.setText(userInfo.name);
                }
                else
                {
                    txt_user_name.setText("");
                }
                if (userInfo.email != null && !userInfo.email.equals("null"))
                {
                    txt_user_mail.setText(userInfo.email);
                }
                else
                {
                    txt_user_mail.setText("");
                }
                if (userInfo.industry != null && !userInfo.industry.equals("null"))
                {
                    txt_user_trade.setText(userInfo.industry);
                }
                else
                {
                    txt_user_trade.setText("");
                }
                if (userInfo.mood != null && !userInfo.mood.equals("null"))
                {
                    txt_user_mood.setText(userInfo.mood);
                }
                else
                {
                    txt_user_mood.setText("");
                }
                if (userInfo.image_url != null && !userInfo.image_url.equals("null"))
                {
                    // only load each avatar URL once
                    if (!urlSet.contains(userInfo.image_url))
                    {
                        urlSet.add(userInfo.image_url);

                        Log.i(TAG, urlSet.toString());
                        try
                        {
                            UserInfoNet userInfoNet = new UserInfoNet(mActivity,
                                    ((MyApp) mActivity.getApplication()).getAuthToken());
                            // The download result is delivered straight into user_ImageView, so
                            // success needs no further work here.
                            userInfoNet.getAvatar(user_ImageView, userInfo.image_url, new RESTListener()
                            {
                                @Override
                                public void onSuccess(Object response)
                                {

                                }

                                @Override
                                public void onError(Object response)
                                {
                                    // Forgetting every URL on failure means the next fetch
                                    // requests the avatar again.
                                    urlSet.clear();
                                }
                            });
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    // With no usable URL, the default picture is shown, and urlSet is cleared so a
                    // later URL is loaded again.
                    user_ImageView.setImageResource(R.drawable.user_img);
                    urlSet.clear();
                }

            }

            @Override
            public void onError(Object response)
            {
                // On a failed fetch every view goes back to its default, and the error text is
                // shown as a toast.
                ordernum.setText("0");
                notenum.setText("0");
                tasknum.setText("0");
                txt_user_name.setText("");
                txt_user_mail.setText("");
                txt_user_trade.setText("");
                txt_user_mood.setText("");
                user_ImageView.setImageResource(R.drawable.user_img);
                urlSet.clear();
                ((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
            }
        });
    }

    /**
     * Uses the resultCode returned by the edit screen, not the request code, to pick a field: 1
     * sets name, 2 sets email, 3 sets industry, 6 sets mood. Any other non-zero code still resends
     * the record unchanged.
     */
    private void upateUserInfo(final int resultCode, final Intent data)
    {
        UserInfoNet userInfoNet = new UserInfoNet(mActivity,
                ((MyApp) mActivity.getApplication()).getAuthToken());
        if (userInfo != null)
        {
            // The change is written into userInfo before the server call, while the visible text
            // is updated only in onSuccess. The cached object can therefore hold a value that the
            // server rejected.
            if (resultCode == 1)
            {
                String s = data.getStringExtra("useredit");
                userInfo.name = s;

            }
            else if (resultCode == 2)
            {
                String s = data.getStringExtra("useredit");
                // An invalid email is rejected before userInfo is touched or any request is sent.
                if (!isEmail(s))
                {
                    ((MyApp) mActivity.getApplication()).showToastMessage(getString(R.string.email_input_error));

                    return;
                }
                userInfo.email = s;
            }
            else if (resultCode == 3)
            {
                String s = data.getStringExtra("useredit");
                userInfo.industry = s;
            }
            else if (resultCode == 6)
            {
                String s = data.getStringExtra("useredit");
                userInfo.mood = s;
            }
            if (resultCode != 0)
            {

                userInfoNet.update(userInfo, new RESTListener()
                {
                    @Override
                    public void onSuccess(Object response)
                    {
                        // The same code mapping is repeated here so that only the edited row is
                        // refreshed from the returned text.
                        if (resultCode == 1)
                        {
                            String s = data.getStringExtra("useredit");
                            txt_user_name.setText(s);
                            ((MyApp) mActivity.getApplication()).getAccount().user.name = s;
                        }
                        else if (resultCode == 2)
                        {

                            String s = data.getStringExtra("useredit");
                            txt_user_mail.setText(s);

                        }
                        else if (resultCode == 3)
                        {

                            String s = data.getStringExtra("useredit");
                            txt_user_trade.setText(s);

                        }
                        else if (resultCode == 6)
                        {
                            String s = data.getStringExtra("useredit");
                            txt_user_mood.setText(s);
                        }
                    }

                    @Override
                    public void onError(Object response)
                    {
                        ((MyApp) mActivity.getApplication()).showToastMessage(response.toString());
                    }
                });
            }
        }
    }

    private void addListeners()
    {
        llt_username.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Intent intent = new Intent();
                // title is the label text before the full-width colon
                String[] s = getResources().getString(R.string.customer_name)
                        .split("\uff1a");
                intent.setClass(mActivity, LayoutForInputActivity.class);
                intent.putExtra("title", s[0]);
                intent.putExtra("useredit", txt_user_name.getText().toString());
                // Each row uses its own request code (1 name, 2 email, 3 industry, 4 mood);
                // onActivityResult sends all of these to upateUserInfo through its default branch.
                mActivity.startActivityForResult(intent, 1);
            }
        });
        llt_usermail.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(mActivity, LayoutForInputActivity.class);
                intent.putExtra("title",
                        getResources().getString(R.string.email).split("\uff1a")[0]);
                intent.putExtra("useredit", txt_user_mail.getText().toString());
                // Extra flag that is passed only for the email row.
                intent.putExtra("email", 0);
                mActivity.startActivityForResult(intent, 2);
            }
        });
        llt_usertrade.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                MobclickAgent.onEvent(mActivity, "UserJobClick");
                Intent intent = new Intent();
                intent.setClass(mActivity, LayoutForSelectedActivity.class);
                intent.putExtra("title", getResources()
                        .getString(R.string.user_business).split("\uff1a")[0]);
                intent.putExtra("useredit", txt_user_trade.getText().toString());
                // The selection screen gets the fixed list of industries to choose from.
                intent.putExtra("usertradearray", CommonValue.trade);
                mActivity.startActivityForResult(intent, 3);
            }
        });
        llt_usermood.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(mActivity, LayoutForInputActivity.class);
                intent.putExtra("title",
                        getResources().getString(R.string.mood).split("\uff1a")[0]);
                intent.putExtra("useredit", txt_user_mood.getText().toString());
                mActivity.startActivityForResult(intent, 4);
            }
        });
        user_ImageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ShowPickDialog();
            }
        });

    }

    private void ShowPickDialog()
    {

        // The dialog is shown first, and its window attributes are changed afterwards.
        final MenuDialog alertMsgDialog = new MenuDialog(mActivity, R.style.dialog_window);
        alertMsgDialog.show();
        Window dialogWindow = alertMsgDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = mActivity.getWindowManager();
        Display d = m.getDefaultDisplay();

        // Stretches the dialog to the full display width, anchored to the bottom.
        lp.width = d.getWidth();

        dialogWindow.setAttributes(lp);
        alertMsgDialog.setmenu1text("\u76f8\u518c");
        alertMsgDialog.setmenu1onclick(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Request 5: pick an existing image from the media store.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                mActivity.startActivityForResult(intent, 5);
                alertMsgDialog.dismiss();
            }
        });
        alertMsgDialog.setmenu2text("\u62cd\u7167");
        alertMsgDialog.setmenu2onclick(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The millisecond timestamp gives each photo its own file name, for example
                // 1700000000000.jpg.
                imageName = System.currentTimeMillis() + ".jpg";
                // The camera writes the full-size photo to this file instead of returning it in
                // the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Util.getStorageDirectory(), imageName)));
                mActivity.startActivityForResult(intent, 6);
                alertMsgDialog.dismiss();
            }
        });
        // Only two choices and Cancel are shown.
        alertMsgDialog.setmenu3Visibility_GONE();
        alertMsgDialog.setmenu4text(getString(R.string.m_cancel));
        alertMsgDialog.setmenu4onclick(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                alertMsgDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        MyApp application = (MyApp) mActivity.getApplication();

        // Result code 0 is returned when the user backs out of a screen, so nothing is processed.
        if (resultCode == 0)
        {
            return;
        }

        switch (requestCode)
        {
            case 5:
                // Gallery result: the chosen image's Uri is forwarded to cropping.
                if (data.getData() != null)
                {
                    startPhotoZoom(data.getData());

                }
                break;
            case 6:
                // Camera result: the photo is read back from the file named by imageName when the
                // camera was launched.
                File temp = new File(Util.getStorageDirectory() + "/"
                        + imageName);
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 7:
                // Crop result: the cropped bitmap is uploaded.
                if (data != null)
                {
                    updataAvatar(data);

                }
                break;
            default:
                // Every other request code (1–4) is a profile field edit.
                upateUserInfo(resultCode, data);
                break;
        }
    }

    /**
     * Asks a crop activity for a square 170×170 crop of the given image, with the result returned
     * as request 7.
     */
    public void startPhotoZoom(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspect ratio of the crop box
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // size of the cropped image in pixels
        intent.putExtra("outputX", 170);
        intent.putExtra("outputY", 170);
        intent.putExtra("noFaceDetection", true);
        // Puts the cropped bitmap in the result extras under "data", which updataAvatar reads.
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, 7);
    }

    // uploads the cropped bitmap as the new avatar
    private void updataAvatar(Intent picdata)
    {
        Bundle extras = picdata.getExtras();
        if (extras != null)
        {
            Bitmap photo = extras.getParcelable("data");
            UserInfoNet userInfoNet = new UserInfoNet(mActivity,((MyApp) mActivity.getApplication()).getAuthToken());
            // Progress display, avatar view update and upload are all handled by
            // UserInfoNet.updateAvatar.
            userInfoNet.updateAvatar(progressBar,photo, user_ImageView,mActivity);
        }
    }

    public static boolean isEmail(String strEmail)
    {

        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();

    }

}
