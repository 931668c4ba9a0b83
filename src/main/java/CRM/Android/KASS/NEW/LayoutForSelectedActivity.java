/*
 * Shows a list of strings passed in the "usertradearray" extra and returns the tapped string to
 * the caller as the "useredit" extra. The result code comes from matching the title against label
 * strings. The entry equal to CommonValue.trade[7] opens an AlertMsgDialog with a text field
 * instead, and the text typed there is returned in its place. buildList wraps each string in a map
 * under "content" for TaskLayoutAdapter, in array order. This keeps list positions equal to array
 * indexes for the click handler.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.TaskLayoutAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.AlertMsgDialog;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class LayoutForSelectedActivity extends BaseActivity {

    /**
     * Null unless the "usertradearray" extra is present; buildList iterates it with for-each, so a
     * missing extra throws NullPointerException in onCreate.
     */
    private String[] array = null;
    private TaskLayoutAdapter adapter;
    int pos;
    private ListView lv_taskarray;
    MobileHeader mobileHeader;
    String title;
    String useredittext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layout);
        Intent intent = getIntent();
        useredittext = intent.getStringExtra("useredit");
        title = intent.getStringExtra("title");
        if (getIntent().hasExtra("usertradearray")) {
            array = getIntent().getStringArrayExtra("usertradearray");

        }
        initBar();
        findView();
        addListeners();
        // buildList runs after findView, because it sets the adapter on the ListView that findView
        // looks up.
        buildList();

    }

    private void findView() {
        lv_taskarray = (ListView) findViewById(R.id.lv_taskarray);

    }

    private void initHeader() {
        // 标头
        mobileHeader = (MobileHeader) super.findViewById(R.id.groupheader);
        mobileHeader.setTitleText(title);
        mobileHeader.setLeftButtonText(getString(R.string.m_cancel));
        mobileHeader.setHeaderType(MobileHeader.ONLYSHOWLEFT);
        mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutForSelectedActivity.this.finish();
            }
        });
    }

    private void initBar() {
        hideAllItem();
        actionBar.setTitle(title);
        setHomeSelected(new MethodBuilder() {

            @Override
            public void startMethod() {
                LayoutForSelectedActivity.this.finish();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void addListeners() {
        lv_taskarray.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes array directly, which works because buildList adds exactly one
                // row per element in the same order.
                if (array[position].equals(CommonValue.trade[7])) {
                    final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(LayoutForSelectedActivity.this,
                            R.style.dialog_window);
                    alertMsgDialog.show();

                    alertMsgDialog.setTitle(title);
                    alertMsgDialog.setMessage(getString(R.string.orderinput) + title + getString(R.string.orderinfo));
                    alertMsgDialog.seteditvisible();
                    alertMsgDialog.setleftbuttontext(getString(R.string.m_save));
                    alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Blank dialog text is refused with a toast and the dialog stays open;
                            // any non-empty text, even spaces only, is returned.
                            if (!"".equals(alertMsgDialog.getEditString())) {
                                Intent intent = new Intent();
                                intent.putExtra("useredit", alertMsgDialog.getEditString());
                                // The result code here comes from the title, not from the chosen
                                // entry, the same as for a plain list tap.
                                setResult(useredittoresultcode(title), intent);
                                finish();
                                // The keyboard was opened with SHOW_FORCED below, so it stays up
                                // until it is hidden explicitly; both dialog buttons hide it
                                // before dismissing.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(alertMsgDialog.getEditTet().getWindowToken(), 0);
                                alertMsgDialog.dismiss();
                            } else {
                                ((MyApp) getApplication())
                                        .showToastMessage(getString(R.string.content_cannot_benull));
                            }
                        }
                    });
                    alertMsgDialog.setrightbuttontext(getString(R.string.m_cancel));
                    alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(alertMsgDialog.getEditTet().getWindowToken(), 0);
                            alertMsgDialog.dismiss();

                        }
                    });

                    // Focusing the dialog's field first lets the forced keyboard type into it
                    // right away.
                    alertMsgDialog.getEditTet().requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    Intent intent = new Intent();
                    // A plain tap returns the entry text itself and closes the screen at once.
                    intent.putExtra("useredit", array[position]);
                    setResult(useredittoresultcode(title), intent);
                    finish();
                }

            }
        });
    }

    /**
     * Unlike the input screen, the default here is 1, and the last test compares the whole
     * customer_birthday string without a split.
     */
    private int useredittoresultcode(String s) {
        int i = 1;
        if (s.equals(getString(R.string.customer_name).split("：")[0])) {
            i = 1;
        } else if (s.equals(getString(R.string.email).split("：")[0])) {
            i = 2;
        } else if (s.equals(getString(R.string.user_business).split("：")[0])) {
            i = 3;
        } else if (!s.equals(getString(R.string.customer_birthday))) {
            i = 4;
        }
        return i;
    }

    public void buildList() {
        // Each row is a map with a single "content" key holding one array string, so row i shows
        // array[i].
        ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
        for (String temString : array) {
            HashMap<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("content", temString);
            listItems.add(listItem);
        }
        adapter = new TaskLayoutAdapter(this, listItems);

        lv_taskarray.setAdapter(adapter);
        Util.SolveListViewAndScrollView(lv_taskarray);
    }

}
