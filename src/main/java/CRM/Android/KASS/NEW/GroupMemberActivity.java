/*
 * Shows a group member's profile from the UserInfo passed in the "user" extra, reusing the
 * groupinvitedadd layout. The not-signed-in text and the invite button are hidden. The avatar is
 * loaded through UserInfoNet, and the default user image is set if that request reports an error.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.UserInfoNet;
import CRM.Android.KASS.controls.MobileHeader;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 群成员信息
 */
public class GroupMemberActivity extends BaseActivity {
	 HashMap<String, Object> items;
	private TextView username, userphone,  usermood,
			usernosignin;
	private ImageView userimage;
	private Button userinvite;
	UserInfo userInfo;
	/**
	 * Holds image URLs already requested. Since fillViews runs once per onCreate, at most one
	 * avatar request is made per activity instance.
	 */
	private Set<String> urlSet;
	int status = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinvitedadd);
		// Must be set before initBar, which uses userInfo.name as the action bar title. A missing
		// or wrong-typed extra fails there or in the cast.
		userInfo = (UserInfo) getIntent().getSerializableExtra("user");
		urlSet = new HashSet<String>();
		initBar();
		findViews();
		// Must follow findViews, because it writes into the views found there.
		fillViews();
	}

	private void fillViews(){
		username.setText(userInfo.name);
		userphone.setText(userInfo.phone);
		usermood.setText(userInfo.mood);
		usernosignin.setVisibility(View.GONE);
		userinvite.setVisibility(View.GONE);

		UserInfoNet userInfoNet = new UserInfoNet(this, ((MyApp)getApplication()).getAuthToken());
		// The URL is recorded before the request is made, so a failed load is not retried by this
		// check.
		if(!urlSet.contains(userInfo.image_url)){
			urlSet.add(userInfo.image_url);
			userInfoNet.getAvatar(userimage, userInfo.image_url, new RESTListener() {
				@Override
				public void onSuccess(Object data) {
				}

				@Override
				public void onError(Object error) {
					// On error, the avatar falls back to the default user_img drawable.
					userimage.setImageResource(R.drawable.user_img);
				}
			});
		}


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initHeader() {
		MobileHeader groupheader = (MobileHeader) findViewById(R.id.groupheader);
		groupheader.setLeftButtonText(R.string.back);
		groupheader.setDisplayAsUpEnabled(true);
		groupheader.setTitleText(userInfo.name);
		groupheader.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		groupheader.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}

	private void initBar() {
		hideAllItem();
		actionBar.setTitle(userInfo.name);
		setHomeSelected(new MethodBuilder() {

			@Override
			public void startMethod() {
				finish();
			}
		});
	}
	private void findViews() {
		username = (TextView) this
				.findViewById(R.id.username);
		userphone = (TextView) this
				.findViewById(R.id.userphone);
		usermood = (TextView) this
				.findViewById(R.id.usermood);
		usernosignin = (TextView) this
				.findViewById(R.id.nosignin);
		userimage = (ImageView) this
				.findViewById(R.id.userimageview);

		userinvite = (Button) this.findViewById(R.id.sendinvite);
	}
}
