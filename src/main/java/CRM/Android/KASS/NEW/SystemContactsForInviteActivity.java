/*
 * Lists the device's phone contacts, checks them against the server, and lets the user pick people
 * to invite. onResume reads every phone row into maps with name, phone, selected, status and uri
 * keys, then buildListView sends the numbers through GroupNet.check. The reply marks matched
 * contacts with status 2 or status 1, keeps only those, and installs a new adapter over them.
 * contactItems is the shared list that the search box filters, and tapping rows passes the
 * selected groups on to GroupInvitedaddActivity.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.SystemContactForInviteAdapter;
import CRM.Android.KASS.models.NEW.Friend;
import CRM.Android.KASS.models.NEW.Groups;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.GroupNet;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;

import com.tencent.mm.sdk.platformtools.Log;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemContactsForInviteActivity extends BaseActivity {
	LinearLayout llt_all;
	/**
	 * Starts as every number read by getPhoneContacts and is replaced in onSuccess by only the
	 * server-matched entries; the search filter and the empty-search reset both read from
	 * whichever list is current.
	 */
	private ArrayList<HashMap<String, Object>> contactItems;
	private ListView lv_systemcontacts;
	private EditText txt_search;
	private SystemContactForInviteAdapter adapter;
	/**
	 * The only message code the handler acts on; it makes the adapter redraw.
	 */
	protected static final int NOTIFY_DATA_CHANGE = 0;
	LoadingView loadingView;
	MobileHeader header;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemcontacts);
		// The bar is set up before findViews, and contacts are loaded in onResume rather than
		// here, so the list is rebuilt on every return to this screen.
		initBar();
		findViews();
		addListeners();
	}
	private void initHeader(){
		// Header setup: left finishes the screen; right sorts the adapter's selection the same way
		// the bar's more item does, then finishes.
		header = (MobileHeader)findViewById(R.id.groupheader);
		header.setTitleText(R.string.all_contacts);
		header.setRightButtonText(R.string.m_cancel);
		header.setLeftButtonText(R.string.back);
		header.setDisplayAsUpEnabled(true);
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
		header.setLeftButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		header.setRightButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ArrayList<HashMap<String, Object>> items = adapter.getSelectContacts();
				ArrayList<HashMap<String, Object>> items_reg = new ArrayList<HashMap<String, Object>>();
				ArrayList<HashMap<String, Object>> items_unreg = new ArrayList<HashMap<String, Object>>();
				if(items != null){
					for(HashMap<String, Object> map : items){
						String phone = map.get("phone").toString();
						String name = map.get("name").toString();
						// Status is read back through toString because the map stores it as an
						// Object; 1 goes to the unregistered list, 2 to the registered list, and 0
						// (never matched by the server) is skipped.
						int status = Integer.parseInt(map.get("status").toString());
						switch (status) {
						case 1:
							items_unreg.add(map);
							break;
						case 2:
							items_reg.add(map);
							break;
						default:
							break;
						}
					}
					String phone_reg = "";
					for(HashMap<String, Object> map : items_reg){
						String phone = map.get("phone").toString();
						String name = map.get("name").toString();
						// Names are joined with commas, for example Ann then Bob gives "Ann,Bob".
						if(phone_reg.equals(""))
							phone_reg = name;
						else
							phone_reg = phone_reg + "," + name;
						Friend friend = new Friend();
						friend.name = name;
						friend.phone = phone;
					}
					String name_unreg = "";
					for(HashMap<String, Object> map : items_unreg){
						String phone = map.get("phone").toString();
						String name = map.get("name").toString();
						if(name_unreg.equals(""))
							name_unreg = name;
						else
							name_unreg = name_unreg + "," + name;
					}
				}
				finish();
			}});
	}
	private void initBar(){
		// Home finishes the activity, and the more item is hidden but still handles the selection
		// sorting before finishing.
		hideAllItem();
		actionBar.setTitle(R.string.all_contacts);
		setHomeSelected(new MethodBuilder() {
			
			@Override
			public void startMethod() {
				finish();
			}
		});
		setMoreItemVisible(false);
		setMoreSelected(new MethodBuilder() {
			
			@Override
			public void startMethod() {
				ArrayList<HashMap<String, Object>> items = adapter.getSelectContacts();
				ArrayList<HashMap<String, Object>> items_reg = new ArrayList<HashMap<String, Object>>();
				ArrayList<HashMap<String, Object>> items_unreg = new ArrayList<HashMap<String, Object>>();
				if(items != null){
					for(HashMap<String, Object> map : items){
						String phone = map.get("phone").toString();
						String name = map.get("name").toString();
						int status = Integer.parseInt(map.get("status").toString());
						switch (status) {
						case 1:
							items_unreg.add(map);
							break;
						case 2:
							items_reg.add(map);
							break;
						default:
							break;
						}
					}
					String phone_reg = "";
					for(HashMap<String, Object> map : items_reg){
						String phone = map.get("phone").toString();
						String name = map.get("name").toString();
						if(phone_reg.equals(""))
							phone_reg = name;
						else
							phone_reg = phone_reg + "," + name;
						Friend friend = new Friend();
						friend.name = name;
						friend.phone = phone;
					}
					String name_unreg = "";
					for(HashMap<String, Object> map : items_unreg){
						String phone = map.get("phone").toString();
						String name = map.get("name").toString();
						if(name_unreg.equals(""))
							name_unreg = name;
						else
							name_unreg = name_unreg + "," + name;
					}
				}
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// 得到手机通讯录联系人信息
		contactItems = getPhoneContacts();
		buildListView();
	}
	private void findViews() {
		lv_systemcontacts = (ListView) findViewById(R.id.lv_systemconstacts);
		txt_search = (EditText) findViewById(R.id.txt_search);
		loadingView = (LoadingView) findViewById(R.id.loading);
		llt_all = (LinearLayout)findViewById(R.id.all);
		// When the launching intent's "from" extra is "group", the "all" layout is hidden; calling
		// equals on the literal also covers a missing extra.
		if("group".equals(getIntent().getStringExtra("from")))
			llt_all.setVisibility(View.GONE);
	}
	private void addListeners() {
		txt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString().trim();
				// Empty text restores the full contactItems list; any other text lets
				// adapter.getSame filter it. Until the server has replied there is no adapter, so
				// typing changes nothing.
				if (text == null||"".equals(text)) {
					if (adapter != null){
						adapter.setmObjects(contactItems);
						// The redraw is posted through the handler, so it runs on a later pass of
						// the main thread's message loop.
						handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
						lv_systemcontacts.setVisibility(View.VISIBLE);
					}
				} else {
					if (adapter != null) {
						adapter.getSame(contactItems, text,lv_systemcontacts);
						handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
					}
				}
			}
		});
		lv_systemcontacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Passes the tapped position to the adapter's selection state and redraws before
				// the selection is read back.
				adapter.setIsSelected(position);
				adapter.notifyDataSetChanged();
				ArrayList<HashMap<String, Object>> items = adapter.getSelectContacts();
				ArrayList<HashMap<String, Object>> items_reg = new ArrayList<HashMap<String, Object>>();
				ArrayList<HashMap<String, Object>> items_unreg = new ArrayList<HashMap<String, Object>>();
				if(items != null){
					for(HashMap<String, Object> map : items){
						String phone = map.get("phone").toString();
						String name = map.get("name").toString();
						int status = Integer.parseInt(map.get("status").toString());
						// Selected contacts are collected by status; one screen per non-empty status
						// is started afterwards with the full list and its status code.
						switch (status) {
						case 1:
							items_unreg.add(map);	
							break;
						case 2:
							items_reg.add(map);
							break;
						default:
							break;
						}
					}
					if (!items_unreg.isEmpty()) {
						Intent intent = new Intent(SystemContactsForInviteActivity.this,GroupInvitedaddActivity.class);
						intent.putExtra("user", items_unreg);
						intent.putExtra("status",1);
						startActivity(intent);
					}
					// Example: if the selection holds one status-1 and one status-2 contact, two
					// screens start, and the status-2 one is started last.
					if (!items_reg.isEmpty()) {
						Intent intenta = new Intent(SystemContactsForInviteActivity.this,GroupInvitedaddActivity.class);
						intenta.putExtra("user", items_reg);
						intenta.putExtra("status",2);
						startActivity(intenta);
					}
				}
			}
		});
	}
	private void buildListView() {
		// Only the phone number is sent, in the same order as contactItems.
		ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
		for (HashMap<String, Object> map : contactItems) {
			UserInfo user = new UserInfo();
			user.phone = map.get("phone").toString();
			userList.add(user);
		}
		GroupNet gourpNet = new GroupNet(this, getAuthToken());
		gourpNet.check(userList, new RESTListener() {

			@Override
			public void onSuccess(Object response) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				Groups group = (Groups) response;
				// Each field of the reply is a comma-separated list of phone numbers.
				String temp_phones[] = group.getGroup().split(",");
				String[] unregistered = group.getUnregistered().split(",");
				String[] registered = group.getRegistered().split(",");
				ArrayList<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
				// For each registered number, the first contact with that number moves from
				// contactItems into temp with status 2 and its image_url and mood. Numbers already
				// in temp and the signed-in account's own number are skipped. Example: registered
				// "a,b" with contacts [a, c, b] gives temp [a, b] and leaves [c].
				for (String phone_r : registered) {
					boolean isEixit = false;
					for (HashMap<String, Object> _map : temp) {
						if (_map.get("phone").toString().equals(phone_r))
							isEixit = true;
					}
					if (!isEixit) {
						for (int i = 0; i < contactItems.size(); i++) {
							HashMap<String, Object> map = contactItems.get(i);
							String phone = map.get("phone").toString();
							boolean isEixit2 = false;
							for (HashMap<String, Object> _map : temp) {
								if (_map.get("phone").toString().equals(phone))
									isEixit2 = true;
							}
							if (!isEixit2
									&& !((MyApp) getApplication()).getAccount().user.phone
											.equals(phone)) {
								if (phone.equals(phone_r)) {
									map.put("status", 2);
									// phone equals phone_r here, so phone_image is looked up by
									// the number the server named.
									map.put("uri",
											group.phone_image.get(phone)
													.get("image_url"));
									if (group.phone_image.get(phone).get("mood") != null)
										map.put("mood", group.phone_image
												.get(phone).get("mood"));
									temp.add(map);
									// Removing shifts later indexes down, and the break ends the
									// scan, so a number listed once moves only one contact.
									contactItems.remove(i);
									break;
								}
							}
						}
					}
				}
				// Same matching for unregistered numbers, with status 1 and no check against the
				// account's own number; registered contacts are already in temp, so they are never
				// marked a second time.
				for (String phone_r : unregistered) {
					boolean isEixit = false;
					for (HashMap<String, Object> _map : temp) {
						if (_map.get("phone").toString().equals(phone_r))
							isEixit = true;
					}
					if (!isEixit) {
						for (int i = 0; i < contactItems.size(); i++) {
							HashMap<String, Object> map = contactItems.get(i);
							String phone = map.get("phone").toString();
							boolean isEixit2 = false;
							for (HashMap<String, Object> _map : temp) {
								if (_map.get("phone").toString().equals(phone))
									isEixit2 = true;
							}
							if (!isEixit2) {
								if (phone.equals(phone_r)) {
									map.put("status", 1);
									temp.add(map);
									contactItems.remove(i);
									break;
								}
							}
						}
					}
				}
				Log.i("phone return", "finish");
				// Contacts the server did not name stay in the old list and are dropped. The new
				// list holds registered entries first, then unregistered ones, each in the
				// server's order.
				contactItems = temp;
				adapter = new SystemContactForInviteAdapter(SystemContactsForInviteActivity.this, temp);
				lv_systemcontacts.setAdapter(adapter);
			}

			@Override
			public void onError(Object response) {
				// On error the loading view is hidden and the reply text is shown as a toast; no
				// adapter is created, so contactItems stays unchecked.
				loadingView.setVisibility(View.GONE);
				((MyApp) getApplication()).showToastMessage(response
						.toString());
			}

		});
	}
	/*
	 * 得到手机通讯录联系人信息
	 **/
	private ArrayList<HashMap<String, Object>> getPhoneContacts() {
		// Queries every phone data row sorted by display name ascending, so a contact with two
		// numbers gives two entries.
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		ContentResolver resolver = this.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
				null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " asc");// 按照联系人名字排序
		try {
			int PHONES_NUMBER_INDEX = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int PHONES_DISPLAY_NAME_INDEX = phoneCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int PHONES_CONTACT_ID_INDEX = phoneCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			int PHONES_PHOTO_ID_INDEX = phoneCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
			// The cursor is also closed in the finally block.
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					// 得到手机号码
					String phoneNumber = phoneCursor
							.getString(PHONES_NUMBER_INDEX);
					// Normalises the number: strip a leading +86, then a leading 86, then dashes,
					// then spaces. Example: "+86 138-0000-0000" becomes " 138-0000-0000", the 86
					// rule finds no match because of the leading space, and the last two steps
					// give "13800000000".
					phoneNumber = phoneNumber.replaceAll("^(\\+86)", "");
					phoneNumber = phoneNumber.replaceAll("^(86)", "");
					phoneNumber = phoneNumber.replaceAll("-", "");
					phoneNumber = phoneNumber.replaceAll(" ", "").trim();
					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);
					// 得到联系人ID
					Long contactid = phoneCursor
							.getLong(PHONES_CONTACT_ID_INDEX);
					// 得到联系人头像ID
					Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
					// photoid 大于0 表示联系人有头像
					Uri uri = null;
					// A positive photo id only shows that a photo exists; the stored uri is the
					// contact's own URI built from its contact id.
					if (photoid > 0) {
						uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
								contactid);
					}
					// Rows left empty after normalising are skipped; each kept entry starts
					// unselected with status 0 until the server reply sets 1 or 2.
					if (phoneNumber != null && phoneNumber.length() > 0) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", contactName);
						map.put("phone", phoneNumber);
						map.put("selected", false);
						map.put("status", 0);
						map.put("uri",uri);
						listitem.add(map);
					}
				}
				if (phoneCursor != null) {
					phoneCursor.close();
				}
			}
		} catch (NullPointerException ignored) {
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		return listitem;
	}

	/*
	 * 号码长度不超过11位时返回null，否则原样返回
	 */
	private String formatePhone(String phoneNumber) {
		if (phoneNumber.length() <= 11) {
			return null;
		} else {
			return phoneNumber;
		}
	}

	/**
	 * Created with the activity, so it handles messages on the main thread; message codes other
	 * than NOTIFY_DATA_CHANGE are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NOTIFY_DATA_CHANGE:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
