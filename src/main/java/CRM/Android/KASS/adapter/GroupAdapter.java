/*
 * Shows group members with their avatars, with the last list item acting as an add slot. The last
 * row gets the add image, and tapping it opens SystemContactsForInviteActivity. Tapping any other
 * avatar opens GroupMemberActivity with that UserInfo. When the list holds one item, the caller's
 * emptyview is shown and the row is left unbound; the view is hidden again once there are more
 * items.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.NEW.GroupMemberActivity;
import CRM.Android.KASS.NEW.MyApp;
import CRM.Android.KASS.NEW.SystemContactsForInviteActivity;
import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.RESTListener;
import CRM.Android.KASS.models.NEW.UserInfo;
import CRM.Android.KASS.net.UserInfoNet;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GroupAdapter extends ArrayAdapter{
	
	protected final ArrayList<UserInfo> userList;
	private Activity activity;
	private LayoutInflater inflater;
	private int layoutId;
	View emptyview;
	/**
	 * Image URLs requested during the life of this adapter.
	 */
	private Set<String> urlSet;//处理图片
	
	public GroupAdapter(Activity context, ArrayList<UserInfo> _userList, View emptyview) {
		super(context, R.layout.group_lable, _userList);
		this.activity = context;
		this.userList = _userList;
		layoutId = R.layout.group_lable;
		this.emptyview = emptyview;
		inflater = context.getLayoutInflater();
		urlSet = new HashSet<String>();
	} 
	
	public UserInfo getUser(int position) {
		return userList.get(position);
	}
	
	public ArrayList<UserInfo> getUserInfo() {
		return userList;
	}

	@Override
	public int getCount(){
		return userList.size();
	}

	/**
	 * The holder is kept in a field, not a local, and is set to the current row's holder at the
	 * start of every getView call before it is used.
	 */
	grouperView view = null;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (rowView ==null) {
			rowView = inflater.inflate(layoutId, null);
			view = new grouperView();
			view.name = (TextView)rowView.findViewById(R.id.txv_name);
			view.image = (ImageView)rowView.findViewById(R.id.image_grouper);
			rowView.setTag(view);
		}else {
			view = (grouperView)rowView.getTag();
		}
		
		// A count of one means only the add slot is present, so there are no members to show yet.
		if(getCount()==1){
			emptyview.setVisibility(View.VISIBLE);
		}else {
			emptyview.setVisibility(View.GONE);
			final UserInfo user = getUser(position);
			
			if(position<getCount()-1){
			if(user.name != null){
				view.name.setText(user.name);
			}
			// A new UserInfoNet is built for each member bind, using the app's current auth token.
			final UserInfoNet userInfoNet = new UserInfoNet(activity, ((MyApp)activity.getApplication()).getAuthToken());
			if(user.image_url != null && !"".equals(user.image_url)){
				// The image is requested on every bind, since a recycled image view may show
				// another member.
					urlSet.add(user.image_url);
					// Captured in a final local so the error callback sets the default picture on
					// the same view the fetch was given.
					final ImageView image = view.image;
					userInfoNet.getAvatar(image, user.image_url, new RESTListener() {
						
						@Override
						public void onSuccess(Object response) {
						}
						
						@Override
						public void onError(Object response) {
							image.setImageResource(R.drawable.user_img);
						}
					});
			}else{
				view.image.setImageResource(R.drawable.user_img);
			}
			} else {
				// The name is cleared because a recycled row may still hold a member's name.
				view.image.setImageResource(R.drawable.btn_group_add);
				view.name.setText("");
			}
		}
		
		view.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				
				// With one item or fewer, the tap does nothing. With more, the last position opens
				// the invite screen and every other position shows its member.
				if(getCount()>1){
					if(position ==getCount()-1){
						intent.putExtra("from", "group");
						intent.setClass(activity, SystemContactsForInviteActivity.class);
					}else{
						//群成员
						intent = new Intent(activity, GroupMemberActivity.class);
						intent.putExtra("user", getUser(position));
					}
					
					activity.startActivity(intent);
				}
			}
		});

		
		return rowView;
	}

	public static class grouperView {
		protected ImageView image;
		protected TextView name;
	}

}
