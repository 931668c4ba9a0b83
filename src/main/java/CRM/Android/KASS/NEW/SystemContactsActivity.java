/*
 * Reads the device's phone-number rows, turns each into a Customer, shows them in a selectable
 * list with a search box and a select-all row, and uploads the chosen ones in one batch. onCreate
 * only looks up views and attaches listeners. Each onResume rebuilds the action bar, rereads the
 * contacts through getPhoneContacts and then getContacts, and installs a new adapter over those
 * fresh Customer objects. Confirming with nothing selected just finishes; otherwise a
 * non-cancelable dialog covers CustomerNet.insertList until its callback returns, and success sets
 * the application's data-change flag before finishing.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.SystemContactAdapter;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.CustomerNet;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.LoadingDialog;
import CRM.Android.KASS.views.LoadingView;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统联系人
 */
public class SystemContactsActivity extends BaseActivity {

    private ListView lv_systemcontacts;
    private SystemContactAdapter adapter;
    private EditText ed_search;
    LoadingDialog loadingDialog;
    protected static final int NOTIFY_DATA_CHANGE = 0;
    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper;
     * the text watcher posts NOTIFY_DATA_CHANGE here and the list is redrawn on a later pass of
     * the message loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_DATA_CHANGE:
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };
    private View selectallView;
    public CheckBox checkBox;
    /* 顶部 */
    MobileHeader header_product;

    /**
     * Full, unfiltered contact list from the latest onResume; the search box filters from it and
     * restores it when the query is cleared.
     */
    ArrayList<Customer> customers;
    LoadingView loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systemcontacts);


        findViews();
        addListeners();


    }

    /**
     * Sets up a header with cancel and confirm buttons; confirm runs the same upload as the
     * action-bar item, but its error callback only dismisses the dialog and shows no message.
     */
    private void initHeader() {
        header_product = (MobileHeader) findViewById(R.id.groupheader);


        header_product.setTitleText(R.string.all_contacts);
        header_product.setLeftButtonText(R.string.m_cancel);
        header_product.setRightButtonText(R.string.m_sure);


        header_product.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
        header_product.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        header_product.setRightButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断若果没有导入数据直接退出，等于取消
                List<Customer> customerItems = adapter.getSelectContacts();

                // An empty or missing selection is treated as a cancel, so no request is sent.
                if (customerItems == null || customerItems.size() <= 0
                        || customerItems.isEmpty()) {
                    finish();
                } else {
                    // findViews made this dialog non-cancelable, so it stays up until one of the
                    // RESTListener callbacks dismisses it.
                    loadingDialog.show();
                    CustomerNet customerNet = new CustomerNet(
                            SystemContactsActivity.this, getAuthToken());
                    customerNet.insertList(customerItems,
                            new RESTListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    loadingDialog.dismiss();

                                    MyApp app = (MyApp) getApplication();
                                    // The flag is set on the application object only after a
                                    // successful insert, so a failed upload leaves it unchanged.
                                    app.setDataChange(true);

                                    finish();
                                }

                                @Override
                                public void onError(Object response) {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Called from every onResume, so the home and "more" action items are configured again each
     * time the activity comes back to the front.
     */
    private void initBar() {
        hideAllItem();

        actionBar.setTitle(R.string.all_contacts);

        setHomeSelected(new MethodBuilder() {

            @Override
            public void startMethod() {
                finish();
            }
        });

        setMoreItemVisible(true);
        setMoreIcon(R.drawable.action_ok);
        setMoreSelected(new MethodBuilder() {

            @Override
            public void startMethod() {
                List<Customer> customerItems = adapter.getSelectContacts();
                //如果没有导入数据直接退出，等于取消
                if (customerItems == null
                        || customerItems.size() <= 0
                        || customerItems.isEmpty()) {
                    // Nothing selected means nothing to import, so this behaves like cancel.
                    finish();
                } else {
                    loadingDialog.show();
                    CustomerNet customerNet = new CustomerNet(
                            SystemContactsActivity.this, getAuthToken());
                    // 批量新增
                    customerNet.insertList(customerItems,
                            new RESTListener() {
                                @Override
                                public void onSuccess(Object response) {
                                    loadingDialog.dismiss();
                                    MyApp app = (MyApp) getApplication();//获取应用程序
                                    app.setDataChange(true);
                                    finish();
                                }

                                @Override
                                public void onError(Object response) {
                                    try {
                                        loadingDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                    // On failure the activity stays open with the selection intact
                                    // so the user can confirm again; the message is
                                    // response.toString(), so the callback is expected to pass a
                                    // non-null response.
                                    showToast(response.toString());
                                }
                            });
                }


            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is set up first, then customers is replaced before buildListView, so the search
        // box and the adapter both work on the same newly read list.
        initBar();
        /**获取系统联系人信息**/
        customers = getContacts(getPhoneContacts());


        /**build the listview**/
        buildListView(customers);
    }

    private void findViews() {
        lv_systemcontacts = (ListView) findViewById(R.id.lv_systemconstacts);
        ed_search = (EditText) findViewById(R.id.txt_search);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingDialog = new LoadingDialog(this, R.style.dialog_window2, 0);
        selectallView = findViewById(R.id.all);

        checkBox = (CheckBox) findViewById(R.id.ckbox_import);
        // Neither outside touches nor the back key close the dialog while an upload is running.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // The select-all row appears only when the caller passed "from" = "customer"; calling
        // equals on the literal also handles a missing extra, which yields null.
        if("customer".equals(getIntent().getStringExtra("from"))){
            selectallView.setVisibility(View.VISIBLE);
        }
    }

    private void addListeners() {

        ed_search.addTextChangedListener(new TextWatcher() {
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
                // A non-empty query narrows the adapter through getSame and hides the select-all
                // row, so select-all applies only to the unfiltered list; clearing the query puts
                // the full customers list back and makes the row visible.
                String name = s.toString().trim();
                // The adapter is null until the first onResume, so text typed before then is
                // ignored.
                if (name != null && !"".equals(name) && adapter != null) {
                    adapter.getSame(customers, name, lv_systemcontacts);
                    handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
                    selectallView.setVisibility(View.GONE);
                } else {
                    if (adapter != null) {
                        adapter.setmObjects(customers);
                        handler.sendEmptyMessage(NOTIFY_DATA_CHANGE);
                        lv_systemcontacts.setVisibility(View.VISIBLE);
                        selectallView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        lv_systemcontacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //单击
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes the clicked row position to the adapter and redraws at once, without
                // going through the handler.
                adapter.setIsSelected(position);
                adapter.notifyDataSetChanged();
            }
        });

        selectallView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox is the toggle state: when checked, every row currently in the
                // adapter is deselected and the box unchecked; otherwise every row is selected and
                // the box checked.
                if (checkBox.isChecked()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.setdisSelected(i);
                    }
                    adapter.notifyDataSetChanged();
                    checkBox.setChecked(false);

                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.setSelected(i);
                    }

                    adapter.notifyDataSetChanged();
                    checkBox.setChecked(true);
                }
            }
        });
    }

    private void buildListView(ArrayList<Customer> contactItems) {
        // Hides the loading view and installs a new adapter on each call, so any adapter state
        // from a previous resume is discarded.
        loadingView.setVisibility(View.GONE);
        adapter = new SystemContactAdapter(this, contactItems);
        lv_systemcontacts.setAdapter(adapter);
    }

    /**
     * Builds one map per phone number by scanning the whole phone table once for every contact
     * whose HAS_PHONE_NUMBER is above zero and matching on contact id. For example, 3 contacts and
     * 5 phone rows cost up to 15 comparisons, and a contact with two numbers yields two maps with
     * the same name. It returns null rather than an empty list when there are no contacts.
     */
    private ArrayList<HashMap<String, Object>> fetchSystemContents() {
        // 读取手机联系人信息
        ArrayList<HashMap<String, Object>> list = null;
        Cursor cur = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        Cursor curPhones = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        int col_iUid = cur.getColumnIndex(ContactsContract.Contacts._ID);
        int col_iUName = cur
                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int col_pCID = curPhones
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        int col_pNumber = curPhones
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        if (cur.moveToFirst()) {
            list = new ArrayList<HashMap<String, Object>>();
            do {

                String sUID = cur.getString(col_iUid);
                String sUame = cur.getString(col_iUName);
                int iPhoneCnt = cur
                        .getInt(cur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

                if (iPhoneCnt > 0) {

                    if (curPhones.moveToFirst()) {
                        do {
                            String pContactId = curPhones
                                    .getString(col_pCID);
                            if (sUID != null && sUID.equals(curPhones.getString(col_pCID))) {
                                String sPhone = curPhones.getString(col_pNumber);


                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("name", sUame);
                                map.put("phone", sPhone);
                                map.put("selected", false);
                                list.add(map);

                            }
                        } while (curPhones.moveToNext());
                    }
                }
            } while (cur.moveToNext());

            cur.close();
        }
        return list;
    }

    /**
     * Queries the phone table once, sorted by display name ascending, and emits one map per number
     * row under the keys "name", "phone" and "selected" that getContacts reads. A contact with two
     * numbers therefore appears twice; with no rows the result is an empty list.
     */
    private ArrayList<HashMap<String, Object>> getPhoneContacts() {
        ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();

        // 得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                        + " asc");
        // 取得号码和联系人名字所在的列
        final int PHONES_NUMBER_INDEX = cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int PHONES_DISPLAY_NAME_INDEX = cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

        // Column indexes are already read from the cursor above, before this check runs.
        if (cursor != null) {

            while (cursor.moveToNext()) {

                // 取得电话号码
                String PhoneNumber = cursor.getString(PHONES_NUMBER_INDEX);
                String ContactName = cursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);

                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("name", ContactName);
                map.put("phone", PhoneNumber);
                map.put("selected", false);
                listitem.add(map);

            }
            // Closing here releases the query's resources once every row has been copied into a
            // map.
            cursor.close();

        }
        return listitem;
    }

    /**
     * 转换成Customer
     * @param systemcontactItems
     * @return
     */
    public ArrayList<Customer> getContacts(
            ArrayList<HashMap<String, Object>> systemcontactItems) {
        // Maps each entry to a new, unselected Customer, so one Customer stands for one phone
        // number rather than one person. The "phone" value must be non-null because toString() is
        // called on it; a null name becomes "".
        ArrayList<Customer> customerItems = new ArrayList<Customer>();
        String name_pingying;
        Customer customer;
        //单联系人名字可能有多个手机号
        for (HashMap<String, Object> item : systemcontactItems) {
            customer = new Customer();
            customer.isSelected = false;
            // Only leading and trailing whitespace is removed, so " 138 0000 " becomes "138 0000"
            // with the inner space kept.
            customer.mobile = item.get("phone").toString().trim();
            String name = item.get("name") == null ? "" :item.get("name").toString().trim();
            customer.lastName = name;

            // For an empty name, name_pingying is left unset; otherwise it comes from
            // Util.converterToFirstSpell applied to the trimmed name.
            if (name != null && !"".equals(name)) {
                name_pingying = Util.converterToFirstSpell(name);
                customer.name_pingying = name_pingying;
            }

            customerItems.add(customer);
        }

        return customerItems;
    }

}
