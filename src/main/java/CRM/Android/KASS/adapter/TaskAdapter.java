/*
 * Shows tasks grouped under pinned header rows for a SwipeListView. Headers and tasks share
 * tasklist, and mSeparatorsSet records which positions are headers so that getItemViewType can
 * choose between two row layouts. Each task row opens the task's detail screen on tap. The done
 * button, or a confirmed long press, deletes the task on the server. After a delete, the remaining
 * tasks are sorted and handed back to the owning TasksManagerFragment through covertlist, with
 * tasklist and the header positions reset first.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.TaskAddActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Customer;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.Task;
import CRM.Android.KASS.net.TaskNet;
import CRM.Android.KASS.slidemenu.TasksManagerFragment;
import CRM.Android.KASS.util.CommonValue;
import CRM.Android.KASS.views.AlertMsgDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview1.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

public class TaskAdapter extends ArrayAdapter<Task> implements SwipeListView.PinnedSectionListAdapter {

	protected final Activity activity;
	public ArrayList<Task> tasklist;
	private int layoutId;
	
	/**
	 * When set, orderId and customerId are added as extras to the detail screen intent in getView.
	 */
	private String orderId;
	private String customerId;
	
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	/**
	 * There are two view types, 0 for headers and 1 for tasks. getViewTypeCount returns 2, so the
	 * list only hands getView a recycled row of the same type.
	 */
	public static final int TYPE_SEPARATOR = 0;
	private static final int TYPE_ITEM =1 ;
	private static final int TYPE_MAX_COUNT = TYPE_ITEM + 1;


	
	LayoutInflater inflater;
	 boolean fromCustomer = false;

	
	/**
	 * The fragment is kept so the delete callbacks can decrease its count and call its onlyitem
	 * and covertlist.
	 */
	public TaskAdapter(Activity _activity,
			ArrayList<Task> _tasklist,TasksManagerFragment fragment) {
		super(_activity, R.layout.taskmanagerlable, _tasklist);
		activity = _activity;
		tasklist = _tasklist;
		layoutId = R.layout.taskmanagerlable;
		inflater = (LayoutInflater) LayoutInflater.from(_activity);
		this.fragment = fragment;
	}

	
	TasksManagerFragment fragment;
	public TaskAdapter(Activity activity,
			ArrayList<Task> tasklist, boolean fromCustomer,TasksManagerFragment fragment) {
		super(activity, R.layout.taskmanagerlable, tasklist);
		this.fragment = fragment;
		this.activity = activity;
		this.tasklist = tasklist;
		layoutId = R.layout.taskmanagerlable;
		inflater = (LayoutInflater) LayoutInflater.from(activity);
		this.fromCustomer = fromCustomer;

	}

	public Task getTask(int position) {
		return tasklist.get(position);
	}
	
	public ArrayList<Task> getAllLayoutlist() {
		return tasklist;
	}

	/**
	 * Count and items come from tasklist rather than the list given to super. This matters because
	 * the delete callbacks replace tasklist with a new list.
	 */
	@Override
	public int getCount() {
		return tasklist.size();
	}

	@Override
	public Task getItem(int position) {
		return tasklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHoldercatalog {
		TextView tv_catalog;
		ImageView imageView;
	}

	public View getView(int position, View convertView, final ViewGroup parent) {

		View rowView = convertView;
		
		int type = getItemViewType(position);
		
		switch (type) {
			case TYPE_SEPARATOR:
				ViewHoldercatalog catalogView = new ViewHoldercatalog();
				if (convertView == null) {
					LayoutInflater mInflater = activity.getLayoutInflater();
					catalogView = new ViewHoldercatalog();
					rowView = mInflater.inflate(
							R.layout.ordersmanagerlabletestcatalog, null);
					catalogView.tv_catalog = (TextView) rowView
							.findViewById(R.id.tv_catalog);
					catalogView.imageView = (ImageView) rowView
							.findViewById(R.id.catalognum);
	
					rowView.setTag(catalogView);
				} else {
					catalogView = (ViewHoldercatalog) rowView.getTag();
				}
	
				catalogView.imageView.setVisibility(View.GONE);
				// A header row's title is picked by the task's status: status 1 reads
				// CommonValue.task_status[0], status 2 reads index 1, and so on.
				catalogView.tv_catalog.setText(CommonValue.task_status[getItem(position).getStatus()-1]);
				break;
			case TYPE_ITEM:
					MessageView view = null;
					if(rowView == null)
					{
						rowView = inflater.inflate(layoutId, null);
						view = new MessageView();
						view.txv_note = (TextView) rowView.findViewById(R.id.task_name); 
						view.bt_done = (Button) rowView.findViewById(R.id.btn_done);
						view.txv_createdtime = (TextView) rowView.findViewById(R.id.task_txv_createtime);
						view.txv_for_customer = (TextView) rowView.findViewById(R.id.task_txv_name);
						rowView.setTag(view);
					}
					else
					{
						view = (MessageView) rowView.getTag();
					}
					
					// Listeners are set again on every call, recycled rows included, so each
					// closure captures the current position rather than the one the row was first
					// built for.
					rowView.findViewById(R.id.task_corner).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Task task = getItem(position);
							Intent intent = new Intent(activity, TaskAddActivity.class);
							intent.putExtra("type", "type_task_detail");
							intent.putExtra("ex_task", task);
							intent.putExtra("taskpos", position);
							intent.putExtra("taskID", task.id);
							if(orderId!=null)intent.putExtra("orderId", orderId);
							if(customerId!=null)intent.putExtra("customerId", customerId);
							((Activity)activity).startActivityForResult(intent,2);
						}
					});
					
					view.bt_done.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(activity, "TaskDoneClick");
							 // The progress text is set on the local task before the server
							 // delete. On success the row is removed, the list is regrouped and
							 // the fragment's count drops by one.
							 final Task doneTask = tasklist.get(position);
							 doneTask.task_progress = "完成";
							 TaskNet taskNet = new TaskNet(activity, ((MyApp)activity.getApplication()).getAuthToken());
							 taskNet.delete(doneTask.getId(), new RESTListener() {
								
								@Override
								public void onSuccess(Object response) {
									fragment.count--;
									tasklist.remove(doneTask);
									tasklist = fragment.onlyitem(tasklist, null);
									Collections.sort(tasklist, new TasksManagerFragment.PinyinComparator());
									ArrayList<Task> list = tasklist;
									// tasklist is emptied and mSeparatorsSet is cleared together
									// because the stored header positions index into tasklist.
									// They would point at the wrong rows once covertlist regroups
									// the sorted list.
									tasklist = new ArrayList<Task>();
									mSeparatorsSet.clear();
									fragment.covertlist(list);
									notifyDataSetChanged();
								}
								
								@Override
								public void onError(Object response) {
									((MyApp)activity.getApplication()).showToastMessage(response.toString());
								}
							});
							 
							
						}
					});
					// A long press asks for confirmation first. Returning true marks the long
					// press as handled, so the tap listener on task_corner does not also fire.
					rowView.findViewById(R.id.task_corner).setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(activity,
									R.style.dialog_window);
							alertMsgDialog.show();

							alertMsgDialog.setTitle(activity.getString(R.string.notice));
							alertMsgDialog.setMessage(activity.getString(R.string.delete_task));
							alertMsgDialog.setleftbuttontext(activity.getString(R.string.m_delete));

							alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									TaskNet taskNet = new TaskNet(activity, ((MyApp)activity.getApplication()).getAuthToken());
									try {
											// The task is looked up at confirm time. If the list
											// has since shrunk below position, the
											// IndexOutOfBoundsException is swallowed, nothing is
											// sent and the dialog still closes.
											final Task delTask = tasklist.get(position);
											taskNet.delete(delTask.getId(), new RESTListener() {
												
												@Override
												public void onSuccess(Object response) {
													// This path also flags the app's data as changed,
													// then regroups the list the same way the done
													// button does.
													fragment.count--;
													((MyApp)activity.getApplication()).setDataChange(true);
													tasklist.remove(delTask);
													// 对list重新分组。。。。
													tasklist = fragment.onlyitem(tasklist, null);
													Collections.sort(tasklist, new TasksManagerFragment.PinyinComparator());
													ArrayList<Task> list = tasklist;
													tasklist = new ArrayList<Task>();
													mSeparatorsSet.clear();
													fragment.covertlist(list);
													notifyDataSetChanged();
												}
												
												@Override
												public void onError(Object response) {
													((MyApp)activity.getApplication()).showToastMessage(response.toString());
												}
											});
																						
									} catch (IndexOutOfBoundsException e) {
										
									}
									alertMsgDialog.dismiss();
								}

							});
							alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertMsgDialog.dismiss();

								}
							});
							return true;
						}
					});
					

					view.txv_note.setText(this.tasklist.get(position).task_note);
					// start_time is shown after StringtimetoStingtime turns its T separator into a
					// space.
					String string = StringtimetoStingtime(this.tasklist.get(position).start_time);
					view.txv_createdtime.setText(string);
					// Tasks with an empty or null customer_id, or whose getCustomer returns null,
					// show the no_for_customer string. Otherwise firstName and lastName are joined
					// with no space, and a null firstName falls back to lastName alone or an empty
					// string.
					if("".equals(this.tasklist.get(position).customer_id) || this.tasklist.get(position).customer_id == null) view.txv_for_customer.setText(R.string.no_for_customer);
					else{
						Customer customer = this.tasklist.get(position).getCustomer();
						
						if(customer != null){
						
							if (customer.firstName == null) {
	
								if (customer.lastName != null)
									view.txv_for_customer
											.setText(customer.lastName);
								else
									view.txv_for_customer.setText("");
						    
							} else
								view.txv_for_customer.setText(customer.firstName
										+ customer.lastName);
						}
						else {
							view.txv_for_customer.setText(R.string.no_for_customer);
						}
					}
					break;
		}
		return rowView;
	}

	/**
	 * Splits at the first T and cuts the time at the first '+'. A value made of a date, a T, a
	 * clock time and a +hh:mm offset becomes the date, a space and the clock time. A value without
	 * T comes back unchanged, and an offset written another way stays attached.
	 */
	public String StringtimetoStingtime(String time) {
		 //  2014-08-08T12:58:32+08:00

		String date ;
		String time_ ;
		if(time.contains("T")){
			date = time.split("T")[0];
			time_ = time.split("T")[1].split("[+]")[0];
			time = date+" "+time_;
		}
		return time;
	}
	
	public void addItem(final Task item) {
		tasklist.add(item);
	}

	/**
	 * Records the new task's index as a header position right after adding it, so getItemViewType
	 * treats that row as a header.
	 */
	public void addSeparatorItem(final Task item) {
		tasklist.add(item);
		// save separator position
		mSeparatorsSet.add(tasklist.size() - 1);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	/**
	 * Holds Integer positions in tasklist and must be cleared whenever tasklist is rebuilt, as the
	 * delete callbacks do.
	 */
	public TreeSet mSeparatorsSet = new TreeSet();

	/**
	 * Marks header rows as the pinned type for SwipeListView's PinnedSectionListAdapter.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TYPE_SEPARATOR;
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	
	protected static class MessageView {
		protected TextView txv_note;
		protected TextView txv_createdtime;
		protected TextView txv_for_customer;
		protected Button bt_done;
	}

}
