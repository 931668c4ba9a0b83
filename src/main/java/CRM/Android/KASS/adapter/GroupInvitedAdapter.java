/*
 * Lists group invitations, one row per GroupMessages entry, each showing the sender's name and an
 * accept button. Pressing accept opens an AlertMsgDialog. Its confirm button sends GroupNet.accept
 * with the message's id, its group id and part of its receiver string, and its cancel button just
 * closes the dialog. On success the message leaves the shared list, the list redraws, the dialog
 * closes and the hosting activity finishes. On error a toast shows the response and the dialog
 * stays open.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.GroupActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.GroupMessages;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.net.GroupNet;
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

import java.util.List;

public class GroupInvitedAdapter extends ArrayAdapter {
	protected final Activity activity;
	public List<GroupMessages> messages;
	LayoutInflater inflater; 
	private int layoutId;
	/**
	 * Counts invitations accepted through this adapter; the success callback increments it and
	 * then checks it to choose how the activity finishes.
	 */
	public  int groupaccept = 0;
	
	

	public GroupInvitedAdapter(Activity _activity,  List<GroupMessages> _messages) 
	{
		
		super(_activity, R.layout.groupinvited_lable, _messages);
		this.activity = _activity;
		this.messages = _messages;
		this.layoutId = R.layout.groupinvited_lable;
		inflater = activity.getLayoutInflater();
	}
	/**
	 * Row view holder, stored as the row's tag at inflation so a recycled row reuses its three
	 * views without new lookups.
	 */
	protected static class messageView
	{
		protected TextView txv_name;
		protected ImageView image_user;
		protected Button btn_accept;
	
	}
	public List<GroupMessages> getMessages() {
		return messages;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return messages == null || messages.isEmpty() ?  0 : messages.size();
	}
	@Override
	public GroupMessages getItem(int position) {
		return messages == null || messages.isEmpty() ? null : messages.get(position);
	}


	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		final messageView  msgview;
		if (convertView == null) {
	
			rowView = inflater.inflate(layoutId, null);
			msgview = new messageView();
			msgview.image_user = (ImageView) rowView.findViewById(R.id.image_user);
			msgview.txv_name = (TextView) rowView.findViewById(R.id.txv_name);
			msgview.btn_accept = (Button) rowView.findViewById(R.id.btn_accept);
			rowView.setTag(msgview);
		} else
		{
			msgview = (messageView) convertView.getTag();
		}
		
		final GroupMessages message = getItem(position);
		// A null user name clears whatever name the recycled row showed before.
		if (message.getUserName() != null) {
			msgview.txv_name.setText(message.getUserName().toString());	
		} else {
			msgview.txv_name.setText("");
		}
		
		  

		// The listener is replaced on every bind, so a recycled row's button always acts on the
		// message now shown in it.
		msgview.btn_accept.setOnClickListener(new View.OnClickListener(){
			
			@Override
			 public void onClick(View arg0) {
				final AlertMsgDialog alertMsgDialog = new AlertMsgDialog(activity, R.style.dialog_window);
				alertMsgDialog.show();  
				alertMsgDialog.setTitle(activity.getString(R.string.accept_group_invite));
				alertMsgDialog.setMessage(activity.getString(R.string.accept_group_invite_message)+" "+(message.getUserName() != null ? message.getUserName().toString() : "")+" "+activity.getString(R.string.accept_group_invite_message1));
				alertMsgDialog.setleftbuttontext(activity.getString(R.string.m_sure));
				alertMsgDialog.setleftbuttonlistener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {	
						GroupNet group_assess = new GroupNet(activity, ((MyApp) activity.getApplication()).getAuthToken());
						// The receiver string must contain an underscore. The part between the
						// first and second underscore is sent, and a receiver without one makes
						// index 1 throw.
						group_assess.accept(message.id, message.group_id,message.receiver.split("_")[1], new RESTListener() {
							
							@Override
							public void onSuccess(Object response) {
								// Removes the message object, not whatever sits at the bound
								// position now.
								getMessages().remove(message);
								notifyDataSetChanged();
								alertMsgDialog.dismiss();
								// Starting from 0, the count is at least 1 after this increment,
								// so the activity returns result code 1 with an intent naming
								// GroupActivity before it finishes.
								groupaccept++;
								if(groupaccept >=1){
									Intent intent=new Intent(activity,GroupActivity.class);	
									activity.setResult(1, intent);
									activity.finish();
								}else{
									activity.finish();
								}
								
							}

							@Override
							public void onError(Object response) {
								((MyApp) activity.getApplication()).showToastMessage(response.toString());
							}
						});	
					}
				});
				alertMsgDialog.setrightbuttontext(activity.getString(R.string.m_cancel));
				alertMsgDialog.setRightbuttonlistener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
							alertMsgDialog.dismiss();
					}

				});
			}
		});
		return rowView;
	}
}
