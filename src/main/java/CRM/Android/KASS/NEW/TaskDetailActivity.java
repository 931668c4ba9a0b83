/*
 * Shows one task read-only on the same layout as the add screen, with the note disabled and the
 * row arrows hidden. The task arrives as "ex_task" when the type extra is "type_task". Otherwise
 * task stays null and setData leaves the fields blank. The edit action opens TaskAddActivity in
 * edit mode with request code task_modify, and a result of 3 from it replaces the task and redraws
 * the fields.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.util.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class TaskDetailActivity extends BaseActivity {

	private static final String TAG = TaskDetailActivity.class.getSimpleName();
	MobileHeader header_product;

	protected static final int task_modify = 1;

	private EditText txt_note;

	TableRow btn_starttime;
	TableRow btn_alterdelta;
	ImageView iv_n_a;
	ImageView iv_n_b;
	ImageView iv_n_f;
	TableRow btn_for_customer;

	private TextView txv_starttime;
	private TextView txv_alterdelta;
	private TextView txv_for_customer;
	/**
	 * Set only from the intent or from an edit result. setData skips everything while it is null.
	 */
	Task task;
	Customer customer;

	String fromType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_add2);
		if (this.getIntent().hasExtra("type")) {
			this.fromType = this.getIntent().getStringExtra("type");
			if ("type_task".equals(fromType)) {
				this.task = (Task) getIntent().getSerializableExtra("ex_task");
			}
		}

		initBar();
		initView();
		setData();
	}

	/**
	 * Unlike the add screen, an unset alert_delta shows blank rather than the first alert name,
	 * and the customer is always shown by fullName.
	 */
	private void setData() {
		if (task != null) {
			txt_note.setText(task.task_note != null ? task.task_note : "");
			txv_starttime.setText(task.start_time != null ? StringtimetoStingtime(task.start_time) : "");
			txv_alterdelta.setText(task.alert_delta != null ? Util.getAlterDeltaName(Long.parseLong(task.alert_delta))
					: "");
			if (task.customer_id != null && !"".equals(task.customer_id)) {
				Customer customer = task.getCustomer();
				txv_for_customer.setText(customer.fullName());
			}
		}
	}

	private void initView() {
		txt_note = (EditText) this.findViewById(R.id.txt_note);
		btn_starttime = (TableRow) this.findViewById(R.id.tr_1);
		btn_alterdelta = (TableRow) this.findViewById(R.id.tr_2);
		btn_for_customer = (TableRow) this.findViewById(R.id.tr_6);

		txv_starttime = (TextView) this.findViewById(R.id.txv_starttime);
		txv_alterdelta = (TextView) this.findViewById(R.id.txv_alterdelta);
		txv_for_customer = (TextView) this.findViewById(R.id.btn_for_customer);

		// Only the note is disabled. The rows get no click listeners in this class, so nothing on
		// them can be changed here.
		txt_note.setEnabled(false);

		iv_n_a = (ImageView) this.findViewById(R.id.iv_n_a);
		iv_n_b = (ImageView) this.findViewById(R.id.iv_n_b);
		iv_n_f = (ImageView) this.findViewById(R.id.iv_n_f);
		iv_n_a.setVisibility(View.GONE);
		iv_n_b.setVisibility(View.GONE);
		iv_n_f.setVisibility(View.GONE);
	}

	/**
	 * Header form of the bar setup: back closes the screen, and edit reopens the task in
	 * TaskAddActivity. The "type_customer_home" title reads customer.lastName.
	 */
	private void initHeader() {
		header_product = (MobileHeader) this.findViewById(R.id.groupheader);
		header_product.setRightButtonText(R.string.m_edit);
		if ("type_customer_home".equals(fromType)) {
			header_product.setLeftButtonText(R.string.m_back);
			header_product.setTitleText(customer.lastName);
		} else {
			header_product.setLeftButtonText(R.string.m_back);
			header_product.setTitleText(R.string.task);
		}
		header_product.setDisplayAsUpEnabled(true);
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
				Intent intent = new Intent(TaskDetailActivity.this, TaskAddActivity.class);
				intent.putExtra("type", "type_task_detail");
				intent.putExtra("ex_task", task);
				startActivityForResult(intent, task_modify);
			}
		});
	}

	 private void initBar() {
			hideAllItem();
			// The customer's last name becomes the title only for "type_customer_home" with a
			// customer set. Otherwise the generic task title is used.
			if ("type_customer_home".equals(fromType) && customer != null) {
				actionBar.setTitle(customer.lastName);
			} else {
				actionBar.setTitle(R.string.task);
			}
			setHomeSelected(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					finish();
				}
			});
			setMoreItemVisible(true);
			setMoreIcon(R.drawable.action_edit);
			setMoreSelected(new MethodBuilder() {
				
				@Override
				public void startMethod() {
					// Passes the task shown here as "ex_task" with type "type_task_detail". That
					// puts TaskAddActivity into edit mode, where saving returns result 3.
					Intent intent = new Intent(TaskDetailActivity.this, TaskAddActivity.class);
					intent.putExtra("type", "type_task_detail");
					intent.putExtra("ex_task", task);
					startActivityForResult(intent, task_modify);
				}
			});
		}
	
	// Turns "dateTtime+zone" into "date time", dropping the zone suffix
	public String StringtimetoStingtime(String s) {
		// Same conversion as in TaskAddActivity: input without "T" comes back unchanged, and
		// everything from the first "+" after the "T" is dropped.
		if (s.contains("T")) {
			String s1 = s.split("T")[0];
			String s2 = s.split("T")[1];
			String s3 = s2.split("[+]")[0];
			s = s1 + " " + s3;
		}
		return s;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "detailFragment onActivityResult requestCode=" + requestCode);
		// Only result 3, which TaskAddActivity sets after an edit, reloads the task from "ex_task"
		// and redraws the fields. Any other code leaves the screen as it was.
		switch (resultCode) {
		case 3:
			Log.d(TAG, "detailFragment onActivityResult task_modify");
			task = (Task) data.getSerializableExtra("ex_task");
			setData();
			break;
		}
		// Hands the result on to BaseActivity after handling it here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
