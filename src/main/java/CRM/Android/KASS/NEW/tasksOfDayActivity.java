/*
 * Lists one member's tasks, fetched with ReportNet.showMemberTasks for the "userId" extra, and
 * scrolls to the task whose id equals the "taskid" extra. onCreate reads the extras before
 * initBar, because the action-bar title uses username. findView must run before buildListView,
 * which uses the views. The loading view is hidden on both success and error, and errors show the
 * response text as a toast. The name TextView is set right after the request is sent, before any
 * reply arrives.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.adapter.tasksofdayAdapter;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.ReportNet;
import CRM.Android.KASS.views.LoadingView;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class tasksOfDayActivity extends BaseActivity {
    private String userId, username, id;
    private ListView lv_tasks;
    private tasksofdayAdapter adapter;
    private LoadingView loadingView;
    private TextView txv_name;

    ArrayList<Task> taskList = new ArrayList<Task>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.times_square_task_per);
        // Extras are read first because initBar sets the title from username; a missing extra
        // leaves the field null.
        userId = getIntent().getStringExtra("userId");
        username = getIntent().getStringExtra("user_name");
        id = getIntent().getStringExtra("taskid");
        initBar();
        findView();
        buildListView();
    }

    private void buildListView() {
        final ReportNet reportNet = new ReportNet(this, getAuthToken());
        reportNet.showMemberTasks(userId, null, new RESTListener() {
            @Override
            public void onSuccess(Object response) {
                loadingView.setVisibility(View.GONE);
                // The response replaces the initial empty list, and a new adapter is built around
                // it.
                taskList = (ArrayList<Task>) response;
                adapter = new tasksofdayAdapter(tasksOfDayActivity.this, taskList);
                lv_tasks.setAdapter(adapter);
                // The list jumps to the first task whose id equals the extra. If none matches, for
                // example when "taskid" was absent so equals(null) is false, the list stays at the
                // top.
                for (int i = 0; i < taskList.size(); i++) {
                    if (taskList.get(i).id.equals(id)) {
                        lv_tasks.setSelection(i);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object response) {
                loadingView.setVisibility(View.GONE);
                showToast(response.toString());

            }
        });

        txv_name.setText(username);

    }

    private void findView() {
        lv_tasks = (ListView) findViewById(R.id.lv_tasks);
        loadingView = (LoadingView) findViewById(R.id.orderloading);
        txv_name = (TextView) findViewById(R.id.textview);
    }

    private void initBar() {
        hideAllItem();
        actionBar.setTitle(username);
        setMoreItemVisible(false);
        // The "more" item is hidden and given an empty action, so selecting it does nothing.
        setMoreSelected(new MethodBuilder() {
            @Override
            public void startMethod() {


            }
        });
        // The home action just finishes this screen and sets no result.
        setHomeSelected(new MethodBuilder() {
            @Override
            public void startMethod() {
                tasksOfDayActivity.this.finish();
            }
        });
    }
}
