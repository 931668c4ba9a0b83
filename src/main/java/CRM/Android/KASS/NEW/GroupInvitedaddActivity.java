/*
 * Shows one person's details passed in the "user" extra and sends that person an invitation,
 * choosing the kind by the "status" extra. With status 1, the entry is an address-book contact:
 * the screen shows its name, phone and contact photo, and the invite button opens SendSMSActivity
 * with a prefilled message. With status 2, the entry is a registered user: the screen shows the
 * mood and a downloaded avatar, and the button calls GroupNet.add with the phone number. The
 * static getAvatarByPhoneNumber and copy helpers read a contact photo by mobile number into a
 * Bitmap.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.util.BitmapManager;
import CRM.Android.KASS.util.Configuration;
import CRM.Android.KASS.util.ImageSaveMethod;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邀请好友加入群
 */
public class GroupInvitedaddActivity extends BaseActivity {
	 /**
	  * Keys read are "name", "phone", "uri" and "mood". The "uri" value is a contact Uri for
	  * status 1 and an image URL String for status 2.
	  */
	 HashMap<String, Object> items;
	private TextView username, userphone,  usermood,
			usernosignin;
	private ImageView userimage;
	private Button userinvite;
	/**
	 * 4096 bytes, used both for the BufferedOutputStream and for the read buffer in copy.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	private LinearLayout llt_usermood;

	// 1：通讯录联系人，发短信邀请
	// 2：已注册用户，发送入群邀请
	int status = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinvitedadd);
		// Precondition: the extra must be a serializable ArrayList whose first element is a
		// HashMap. A missing extra or an empty list throws here, and only element 0 is used.
		items = (HashMap<String, Object>) ((ArrayList) getIntent()
				.getSerializableExtra("user")).get(0);
		status = getIntent().getIntExtra("status", 0);
		initBar();
		findViews();
		addListeners();
		fillViews();
	}

	@Override
	public void onResume() {
		MyApp myApp = (MyApp) getApplication();
		super.onResume();
	}

	private void initHeader() {
		MobileHeader groupheader = (MobileHeader) findViewById(R.id.groupheader);
		groupheader.setDisplayAsUpEnabled(true);
		groupheader.setLeftButtonText(R.string.grouplist);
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
		actionBar.setTitle(R.string.grouplist);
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
		llt_usermood = (LinearLayout) this.findViewById(R.id.llt_usermood);
	}


	/**
	 * 根据手机号从通讯录获取联系人头像，没有则返回null
	 */
	public static Bitmap getAvatarByPhoneNumber(Context context, String phoneNumber_MOBILE) {
		Bitmap photo = null;

		ContentResolver contentResolver = context.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER
		};

		// The query compares NUMBER for exact string equality with this formatted number and keeps
		// only mobile-type rows.
		phoneNumber_MOBILE = PhoneNumberUtils.formatNumber(phoneNumber_MOBILE);

		Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Phone.TYPE + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE + " and "
						+ ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] {phoneNumber_MOBILE}, null);

		// Only the first matching row is used. With no match, the cursor is closed and null is
		// returned.
		if (cursor.moveToFirst())
		{
			int _contact_ID_Column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			String _contact_ID = cursor.getString(_contact_ID_Column); // 获取得到 contact_ID

			// The contact ID is turned into a Contacts URI to open the photo stream.
			Uri uri_Number = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(_contact_ID)); //根据contact_ID 生成联系人uri
			// Returns null when the contact has no photo, which leaves photo null.
			InputStream input_Stream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri_Number); // 根据联系人uri获取照片流

			if (input_Stream != null) {
				try {
					ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					// The whole photo is collected into memory so it can be decoded from one byte
					// array.
					BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
					copy(input_Stream, out);

					// The flush is required before toByteArray. Without it, up to 4096 bytes still
					// in the buffer would be missing from data.
					out.flush();

					final byte[] data = dataStream.toByteArray();
					// decodeByteArray returns null if the bytes are not a decodable image.
					photo = BitmapFactory.decodeByteArray(data, 0, data.length); // 转换成bitmap
				} catch (IOException e) {
					e.printStackTrace();
					photo = null;
				} finally {
					// The photo stream is closed whether or not the copy succeeded. A close
					// failure is only logged.
					try {
						input_Stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		cursor.close();

		return photo;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;

		// read returns -1 at end of stream. Only the bytes actually read are written, so a
		// 10000-byte photo goes out as 4096, 4096 and 1808.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	private void fillViews() {
		if(status == 1){

			usernosignin.setVisibility(View.VISIBLE);
			llt_usermood.setVisibility(View.GONE);

			username.setText(items.get("name").toString());
			// Prefixes the name to the text the layout already holds for this view, e.g. the name
			// followed by that text.
			String str1 = usernosignin.getText().toString();
			usernosignin.setText(items.get("name").toString()
					+ str1);
			userphone.setText(items.get("phone").toString());
			Uri uri = (Uri) items.get("uri");
			if (uri != null) {
				ContentResolver res = getContentResolver();
				InputStream in = ContactsContract.Contacts
						.openContactPhotoInputStream(res, uri);
				// The photo is decoded straight from the contact stream. The stream is closed only
				// if one was opened.
				Bitmap b = BitmapFactory.decodeStream(in);
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				userimage.setImageBitmap(BitmapManager.getRoundBitmap(b));
			}
		}else if (status == 2){
			usernosignin.setVisibility(View.INVISIBLE);
			username.setText(items.get("name").toString());
			userphone.setText(items.get("phone").toString());
			// The mood is left as in the layout when the value is missing or is the literal text
			// "null".
			if(items.get("mood") != null && !"null".equals(items.get("mood"))){
				usermood.setText(items.get("mood").toString());
			}

			String imageUrl = (String)items.get("uri");
			if(imageUrl != null){
				// fetchImage loads the avatar into userimage. Both callbacks are empty, so nothing
				// extra happens here on success or failure.
				ImageSaveMethod imageSaveMethod = new ImageSaveMethod(Configuration.LOCAL_AVATAR_URL);
				imageSaveMethod.fetchImage(userimage, imageUrl, new RESTListener() {
					@Override
					public void onSuccess(Object data) {
					}

					@Override
					public void onError(Object error) {
					}
				});
			}
		}
	}

	private void addListeners() {
		userinvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 友盟统计
				MobclickAgent.onEvent(GroupInvitedaddActivity.this, "TeamAddingClick");

				if(status == 1){

					Customer item = new Customer();

					// Name and phone are read back from the views filled by fillViews. The whole
					// name goes into lastName, and firstName is empty.
					item.mobile = userphone.getText().toString();

					item.firstName = "";

					item.lastName = username.getText().toString();

					StringBuilder sb = new StringBuilder();

					final String APK_URL = "http://www.crm-app.example/app.html";

					// Message body: the sendsms string, then APK_URL, then "?ad=1".
					sb.append(getString(R.string.sendsms)).append(APK_URL)
							.append("?ad=1");
					String content = sb.toString();

					Intent intent = new Intent(GroupInvitedaddActivity.this, SendSMSActivity.class);

					intent.putExtra("EX_CUSTOMER_ID", item);
					intent.putExtra("content", content);

					startActivity(intent);
				}else if (status == 2){
					GroupNet group = new GroupNet(GroupInvitedaddActivity.this,
							getAuthToken());
					List<String> phonelist = new ArrayList<String>();
					String phone = userphone.getText().toString();
					// GroupNet.add takes a list; here it holds the single displayed phone number.
					phonelist.add(phone);

					group.add(phonelist, new RESTListener() {
						@Override
						public void onSuccess(Object data) {
							((MyApp) getApplication()).showToastMessage(getString(R.string.send_group_invite) + "给"
									+ username.getText().toString().trim());
						}

						@Override
						public void onError(Object error) {
							showToast(error.toString());
						}
					});
				}

			}
		});
	}
}
