/*
 * Shows the strings passed in the launching Intent's "TaskArray" extra as a list and returns the
 * tapped one to the caller. onCreate sets up the action bar, finds the ListView and attaches its
 * click listener, then reads the extra into the array field, and buildList turns each string into
 * a row. A tap reads the same array at the tapped position, sends back the string and its index
 * with result code 3, and finishes.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.TaskLayoutAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.controls.MobileHeader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskLayoutActivity extends BaseActivity {

    private ListView lv_taskarray;
    /**
     * Filled from the "TaskArray" extra in onCreate; buildList and the click handler both index
     * it, so list position i always maps to array[i].
     */
    private String[] array = null;
    private TaskLayoutAdapter adapter;
    MobileHeader mobileHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_layout);
        initBar();
        findView();
        addListeners();
        if (this.getIntent().hasExtra("TaskArray")) {
            array = this.getIntent().getStringArrayExtra("TaskArray");
        }
        buildList();
    }

    private void findView() {
        lv_taskarray = (ListView) findViewById(R.id.lv_taskarray);
    }

    private void initHeader() {
        mobileHeader = (MobileHeader) findViewById(R.id.groupheader);
        mobileHeader.setLeftButtonText(R.string.m_cancel);
        mobileHeader.setTitleText(R.string.task);
        mobileHeader.setHeaderType(MobileHeader.ONLYSHOWLEFT);
        mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskLayoutActivity.this.finish();
            }
        });
    }

    /**
     * The home action finishes without calling setResult, so the caller gets RESULT_CANCELED
     * instead of code 3.
     */
    private void initBar() {
        hideAllItem();
        actionBar.setTitle(R.string.task);
        setHomeSelected(new MethodBuilder() {
            @Override
            public void startMethod() {
                TaskLayoutActivity.this.finish();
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
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The string comes from the array, not from the adapter, so tapping the third row
                // sends array[2] with position 2.
                bundle.putString("value", array[position].toString());
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                // The caller receives code 3 in onActivityResult; setResult must come before
                // finish to be delivered.
                TaskLayoutActivity.this.setResult(3, intent);
                TaskLayoutActivity.this.finish();
            }
        });
    }

    public void buildList() {
        ArrayList<HashMap<String, Object>> mapList;
        HashMap<String, Object> map = null;
        mapList = new ArrayList<HashMap<String, Object>>();
        // One map per string under the "content" key, kept in array order, so row order matches
        // array order.
        for (String aStringArray : array) {
            map = new HashMap<String, Object>();
            map.put("content", aStringArray);
            mapList.add(map);
        }
        adapter = new TaskLayoutAdapter(this, mapList);
        lv_taskarray.setAdapter(adapter);
        Util.SolveListViewAndScrollView(lv_taskarray);
    }

}
