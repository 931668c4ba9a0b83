/*
 * Creates a new task or edits an existing one on one form, then sends it to the server through
 * TaskNet. onCreate picks the mode from the "type" extra: "type_task_detail" loads the task by ID
 * for editing, "type_task" builds a local task with defaults, and no type also loads by ID. Row
 * clicks launch picker screens, and their answers come back through onActivityResult, which writes
 * them to both the labels and the shared task field. The save action checks the form, then calls
 * update or insert and returns the task to the caller with result 3 for an edit or 1 for a new
 * task.
 */
package CRM.Android.KASS.NEW;

import CRM.Android.KASS.R;
import CRM.Android.KASS.controls.MobileHeader;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.MethodBuilder;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.util.Util;
import CRM.Android.KASS.views.LoadingDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class TaskAddActivity extends BaseActivity {

	/**
	 * Set from the "fromCustomer" extra only in the new-task path. When true, customerName
	 * replaces the customer label and bar title, and the customer row gets no click listener.
	 */
	private boolean fromCustomer = false;
	private String customerName = null;

	private static final String TAG = "TaskAddActivity";

	/**
	 * Serves both as the request code for the start time picker and as the currentButton marker
	 * for the alert row. onActivityResult tells the two apart by result code, not by this value.
	 */
	private static final int ALERT_DELTA_CHECKED = 4;
	private static final int For_CUSTOMER = 5;

	private static final String[] TASK_TYPE = CommonValue.TASK_TYPE;
	private static final String[] TASK_PROGRESS = CommonValue.TASK_PROGRESS;
	private static final String[] CUSTOMER_ATTITUDE = CommonValue.CUSTOMER_ATTITUDE;
	private static final String[] ALERT_DELTA_NAME = CommonValue.ALERT_DELTA_NAME;
	private static final int[] ALERT_DELTA_VALUE = CommonValue.ALERT_DELTA_VALUE;
	
	MobileHeader mobileHeader;

	private EditText txt_note;

	TableRow btn_starttime;
	TableRow btn_alterdelta;
	private ImageView iv_n_f;
	TableRow btn_for_customer;

	LoadingDialog loadingDialog;
	private TextView txv_starttime;
	private TextView txv_alterdelta;
	private TextView txv_for_customer;
	String type_from;

	/**
	 * Records which row opened TaskLayoutActivity, because result code 3 alone does not say which
	 * field the chosen value belongs to. Only ALERT_DELTA_CHECKED is acted on.
	 */
	private int currentButton = 0;
	String taskID;
	String orderID = null;
	String customerID = null;
	/**
	 * The single task object that setData reads, the pickers write into and save sends. It is
	 * replaced when the server query returns.
	 */
	Task task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_add2);
		MobclickAgent.onEvent(this, "TaskPage");

		Intent intent = getIntent();
		if (intent.hasExtra("orderId")) {
			orderID = intent.getStringExtra("orderId");
		}
		if (intent.hasExtra("customerId")) {
			customerID = intent.getStringExtra("customerId");
		}

		if (intent != null && intent.hasExtra("type")) {
			type_from = intent.getStringExtra("type");
			// Edit mode shows the serialized task at once. The copy fetched from the server then
			// replaces it, and the form is filled again.
			if ("type_task_detail".equals(type_from)) {
				task = (Task) intent.getSerializableExtra("ex_task");
				taskID = intent.getStringExtra("taskID");
				TaskNet taskNet = new TaskNet(this, getAuthToken());
				// The query is asynchronous. Its success handler writes into views that findViews
				// binds further down. Errors are ignored, so the form keeps the intent's copy.
				taskNet.query(taskID, new RESTListener() {

					@Override
					public void onSuccess(Object response) {
						task = (Task) response;
						setData();
					}

					@Override
					public void onError(Object response) {
					}
				});
			} else if ("type_task".equals(type_from)) {
				if (this.getIntent().hasExtra("fromCustomer")) {
					this.fromCustomer = this.getIntent().getBooleanExtra("fromCustomer", false);
					if (fromCustomer) {
						customerName = this.getIntent().getStringExtra("customerName");
					}
				}

				// The new task gets a client-side UUID as its ID, an empty customer and note, and
				// a start time 7,200,000 ms (2 × 60 × 60 × 1000) past the system time, formatted
				// without seconds.
				Task new_task = new Task();
				new_task.setId(Util.getUUID());

				new_task.customer_id = "";
				new_task.task_note = "";
				new_task.task_progress = "未开始";
				// Default start time: two hours from now
				new_task.start_time = Util.DateTimeToStringWithoutSecond(new Date(Util.getSystemDateTime().getTime() + 1000 * 60 * 60 * 2));
				new_task.created_time = Util.DateTimeToStringWithoutSecond(Util
						.getSystemDateTime());
				new_task.customer_attitude = "接受";

				this.task = new_task;
			}
		} else {
			 // With no "type" extra only the task ID is used, and the task stays unset until the
			 // query succeeds and setData runs.
			 taskID = intent.getStringExtra("taskID");
			 TaskNet taskNet = new TaskNet(this, getAuthToken());
			 taskNet.query(taskID, new RESTListener() {
			
			 @Override
			 public void onSuccess(Object response) {
				task = (Task) response;
				setData();
			}

			@Override
			public void onError(Object response) {
			}
			 });
		}

		initBar();
		findViews();

		// With a type, setData fills the form now from the intent task or the defaults. Without
		// one, filling waits for the query callback.
		if (intent != null && intent.hasExtra("type")) {
			setData();
		}

		// A "customerId" extra hides the customer row and binds the task to that ID.
		if (customerID != null) {
			btn_for_customer.setVisibility(View.GONE);
			task.customer_id = customerID;
			txv_for_customer.setText("for test now");
		}

		String order_id = task.order_id;

		// addListeners runs last because its choice of clickable rows reads fromCustomer,
		// type_from and task.order_id, all set above.
		addListeners();
	}

	/**
	 * Copies task fields into the views and puts the cursor at the end of the trimmed note.
	 * alert_delta is parsed as a long and mapped to its name, defaulting to the first
	 * ALERT_DELTA_NAME entry when unset. For the customer, a null firstName shows lastName or
	 * blank, otherwise fullName. fromCustomer then overrides this with customerName.
	 */
	private void setData() {
		txt_note.setText(task.task_note != null ? task.task_note : "");
		txt_note.setSelection(txt_note.getText().toString().trim().length());
		txv_starttime.setText(task.start_time != null ? StringtimetoStingtime(task.start_time) : "");
		txv_alterdelta.setText(task.alert_delta != null ? Util.getAlterDeltaName(Long.parseLong(task.alert_delta))
				: ALERT_DELTA_NAME[0]);
		if (task.customer_id != null && !"".equals(task.customer_id)) {
			Customer customer = task.getCustomer();
			if (customer.firstName == null) {
				if (customer.lastName != null) {
					txv_for_customer.setText(customer.lastName);
				} else {
					txv_for_customer.setText("");
				}
			} else {
				txv_for_customer.setText(customer.fullName());
			}
		}
		if (fromCustomer) {
			txv_for_customer.setText(customerName);
		}
	}

	/**
	 * Sets up the MobileHeader with cancel and save buttons. Its save handler repeats the same
	 * checks and save steps as the confirm item in initBar.
	 */
	private void initHeader() {
		mobileHeader = (MobileHeader) this.findViewById(R.id.groupheader);
		mobileHeader.setLeftButtonText(R.string.m_cancel);
		mobileHeader.setRightButtonText(R.string.m_save);
		if (fromCustomer) {
			mobileHeader.setTitleText(customerName);
		} else {
			mobileHeader.setTitleText(R.string.task);
		}
		mobileHeader.setHeaderType(MobileHeader.SHOWLEFTRIGHT);

		mobileHeader.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mobileHeader.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(txt_note.getText().toString().trim())) {
					showToast(getString(R.string.task_note_empty));
				} else if ("".equals(txv_for_customer.getText().toString().trim())) {
					showToast(getString(R.string.task_customer_empty));
				} else if ("".equals(txv_alterdelta.getText().toString().trim())) {
					showToast(getString(R.string.task_alterdelta_empty));
				} else {
					task.task_note = txt_note.getText().toString().trim();

					if (orderID != null) {
						task.new_order_id = orderID;
					}

					if ("type_task_detail".equals(type_from)) {
						task.isModified = "1";

						TaskNet taskNet = new TaskNet(TaskAddActivity.this,
								((MyApp) getApplication()).getAuthToken());
						taskNet.update(task.getId(), task, new RESTListener() {
							@Override
							public void onSuccess(Object response) {
								((MyApp) getApplication()).setDataChange(true);

								Intent intent = new Intent();
								intent.putExtra("ex_task", task);
								intent.putExtra("taskpos", getIntent().getIntExtra("taskpos", 0));
								setResult(3, intent);
								finish();
							}

							@Override
							public void onError(Object response) {
								((MyApp) getApplication()).showToastMessage(response.toString());
							}
						});
					} else {
						MobclickAgent.onEvent(TaskAddActivity.this, "addTask");
						if (fromCustomer) {
							task.customer_id = getIntent().getStringExtra("customerID");
						}
						loadingDialog.show();

						TaskNet taskNet = new TaskNet(TaskAddActivity.this,
								((MyApp) getApplication()).getAuthToken());
						taskNet.insert(task, new RESTListener() {
							@Override
							public void onSuccess(Object response) {
								loadingDialog.dismiss();

								MyApp myapp = (MyApp) getApplication();
								myapp.setDataChange(true);

								Intent intent = new Intent();
								Task task1 = (Task) response;
								task1.customer = task.customer;
								intent.putExtra("ex_task", task1);
								setResult(1, intent);
								finish();
							}

							@Override
							public void onError(Object response) {
								loadingDialog.dismiss();

								((MyApp) getApplication()).showToastMessage(response.toString());
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Sets up the action bar. Home closes without saving, and the confirm item checks the form and
	 * saves.
	 */
	private void initBar() {
		hideAllItem();
		if (fromCustomer) {
			actionBar.setTitle(customerName);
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
		setMoreIcon(R.drawable.action_ok);
		setMoreSelected(new MethodBuilder() {
			
			@Override
			public void startMethod() {
				// Fields are checked in the order note, customer label, alert label, and only the
				// first empty one is reported. The customer check reads the label text, not
				// task.customer_id.
				if ("".equals(txt_note.getText().toString().trim())) {
					showToast(getString(R.string.task_note_empty));
				} else if ("".equals(txv_for_customer.getText().toString().trim())) {
					showToast(getString(R.string.task_customer_empty));
				} else if ("".equals(txv_alterdelta.getText().toString().trim())) {
					showToast(getString(R.string.task_alterdelta_empty));
				} else {
					// Only the note is copied here. Start time, alert and customer were written
					// into the task earlier, either by onActivityResult or by the defaults.
					task.task_note = txt_note.getText().toString().trim();

					if (orderID != null) {
						task.new_order_id = orderID;
					}

					// Edit mode marks the task modified and updates it by its existing ID. On
					// success it sets the app's data-changed flag and returns result 3 with the
					// task and the caller's "taskpos" (0 if absent).
					if ("type_task_detail".equals(type_from)) {
						task.isModified = "1";

						TaskNet taskNet = new TaskNet(TaskAddActivity.this,
								((MyApp) getApplication()).getAuthToken());
						taskNet.update(task.getId(), task, new RESTListener() {
							@Override
							public void onSuccess(Object response) {
								((MyApp) getApplication()).setDataChange(true);
								Intent intent = new Intent();
								intent.putExtra("ex_task", task);
								intent.putExtra("taskpos", getIntent().getIntExtra("taskpos", 0));
								setResult(3, intent);
								finish();
							}

							@Override
							public void onError(Object response) {
								((MyApp) getApplication()).showToastMessage(response.toString());
							}
						});
					} else {
						MobclickAgent.onEvent(TaskAddActivity.this, "addTask");
						if (fromCustomer) {
							// Reads the "customerID" extra, a different key from the "customerId"
							// read in onCreate. If that extra is absent, getStringExtra yields
							// null.
							task.customer_id = getIntent().getStringExtra("customerID");
						}
						// The dialog was made non-cancelable in findViews, so it blocks input
						// until the insert succeeds or fails. Both handlers dismiss it.
						loadingDialog.show();

						TaskNet taskNet = new TaskNet(TaskAddActivity.this,
								((MyApp) getApplication()).getAuthToken());
						taskNet.insert(task, new RESTListener() {
							@Override
							public void onSuccess(Object response) {
								loadingDialog.dismiss();

								MyApp myapp = (MyApp) getApplication();
								myapp.setDataChange(true);

								Intent intent = new Intent();
								Task task1 = (Task) response;
								// The task returned by the server takes over the local customer
								// object before it is sent back with result 1.
								task1.customer = task.customer;
								intent.putExtra("ex_task", task1);
								setResult(1, intent);
								finish();
							}

							@Override
							public void onError(Object response) {
								loadingDialog.dismiss();

								((MyApp) getApplication()).showToastMessage(response.toString());
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Binds views by ID and builds the loading dialog. It must run before setData and
	 * addListeners, which dereference these fields.
	 */
	private void findViews() {
		txt_note = (EditText) this.findViewById(R.id.txt_note);
		btn_starttime = (TableRow) this.findViewById(R.id.tr_1);
		btn_alterdelta = (TableRow) this.findViewById(R.id.tr_2);
		btn_for_customer = (TableRow) this.findViewById(R.id.tr_6);

		txv_starttime = (TextView) this.findViewById(R.id.txv_starttime);
		txv_alterdelta = (TextView) this.findViewById(R.id.txv_alterdelta);
		txv_for_customer = (TextView) this.findViewById(R.id.btn_for_customer);

		loadingDialog = new LoadingDialog(this, R.style.dialog_window2, 0);
		iv_n_f = (ImageView) this.findViewById(R.id.iv_n_f);

		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);
	}

	/**
	 * The start time row opens the date-time picker. The alert row opens TaskLayoutActivity with
	 * the alert names and request code 3.
	 */
	private void addListeners() {
		btn_starttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TaskAddActivity.this, DateTimePickerVpiDialog.class);
				i.putExtra("title", getString(R.string.task_time));
				startActivityForResult(i, ALERT_DELTA_CHECKED);
			}
		});
		btn_alterdelta.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentButton = ALERT_DELTA_CHECKED;
				Intent _intent = new Intent(TaskAddActivity.this, TaskLayoutActivity.class);
				_intent.putExtra("TaskArray", ALERT_DELTA_NAME);
				startActivityForResult(_intent, 3);
			}
		});

		// The customer row is clickable only for a new task that is not from a customer and has no
		// order_id. In edit mode its indicator icon is hidden instead.
		if (!fromCustomer) {
			if (task.order_id != null) {
			} else {
				if (!"type_task_detail".equals(type_from)) {
					btn_for_customer.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									currentButton = For_CUSTOMER;
									Intent _intent = new Intent(
											TaskAddActivity.this,
											CustomerBrowseActivity.class);
									startActivityForResult(_intent, 1);
								}
							});
				} else {
					iv_n_f.setVisibility(View.GONE);
				}
			}
		}

	}

	// Turns "dateTtime+zone" into "date time", dropping the zone suffix
	public String StringtimetoStingtime(String s) {
		// Without a "T" the string is returned unchanged. Without a "+" the whole time part is
		// kept, so both "xTy" and "xTy+z" become "x y".
		if (s.contains("T")) {
			String s1 = s.split("T")[0];
			String s2 = s.split("T")[1];
			String s3 = s2.split("[+]")[0];
			s = s1 + " " + s3;
		}
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code. Codes other than 1, 3 and 4 change
		// nothing.
		switch (resultCode) {
		case 1:
			// A customer was picked. The ID and both names go into the task, while the label shows
			// only the last name.
			String customerID = data.getStringExtra("customerID");
			task.customer_id = customerID;
			String firstname = data.getStringExtra("firstname");
			String lastname = data.getStringExtra("lastname");
			task.customer.firstName = firstname;
			task.customer.lastName = lastname;
			txv_for_customer.setText(lastname);
			break;
		case 3:
			// The chosen row position indexes ALERT_DELTA_VALUE, so position 2 stores
			// ALERT_DELTA_VALUE[2] as a string, while the label shows the chosen name.
			int position = data.getIntExtra("position", 0);
			String value = data.getStringExtra("value");
			switch (currentButton) {
			case ALERT_DELTA_CHECKED:
				txv_alterdelta.setText(value);
				task.alert_delta = ALERT_DELTA_VALUE[position] + "";
				break;
			}
			break;
		case 4:
			// The returned string is parsed with its zone, and the same seconds-free text goes to
			// both the label and the task.
			String temp = data.getStringExtra("DateTime");
			Date task_starttime = Util.StringToDateTimeWithZone(temp);
			txv_starttime.setText(Util.DateTimeToStringWithoutSecond(task_starttime));
			task.start_time = Util.DateTimeToStringWithoutSecond(task_starttime);
			break;

		}
	}
}
