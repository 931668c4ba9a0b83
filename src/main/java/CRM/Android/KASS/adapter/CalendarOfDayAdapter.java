/*
 * Feeds an expandable list in which each group is one label from the groups array and its children
 * are the Task objects in the childs list at the same index, so the two must have matching
 * lengths. Group rows show the label, a task count and up to three distinct user names. Child rows
 * show one task's user name and note, and reveal an image only for tasks whose task_progress
 * equals a fixed status literal. Both row builders reuse the passed convertView and inflate their
 * layout only when it is null.
 */
package CRM.Android.KASS.adapter;

import CRM.Android.KASS.R;
import CRM.Android.KASS.models.NEW.Task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class CalendarOfDayAdapter extends BaseExpandableListAdapter {
	private String[] groups = null;
	private List<List<Task>> childs = null;
	private Context context = null;

	public CalendarOfDayAdapter(String[] pgroups, List<List<Task>> pchilds,
			Context pcontext) {
		groups = pgroups;
		childs = pchilds;
		context = pcontext;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (childs.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id; for example group 2, child 5 gives 205.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (childs.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean lastChild, View convertView,
			ViewGroup parent) {
		View View = convertView;

		if (View == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View = inflater.inflate(R.layout.taskofcalendar_layout_lable, null);
		}

	    ImageView img=(ImageView)View.findViewById(R.id.img);
	    
	   
		TextView time1 = (TextView) View.findViewById(R.id.time1);
	
		TextView times = (TextView) View.findViewById(R.id.name);
	
	
		time1.setText(childs.get(groupPosition).get(childPosition).getUser_name());
			
			times.setText(childs.get(groupPosition).get(childPosition).task_note);
		    // The image is hidden with INVISIBLE rather than removed, so it keeps its space and
		    // rows line up whether or not the progress text matches.
		    if("完成".equals(childs.get(groupPosition).get(childPosition).task_progress))
		    img.setVisibility(View.VISIBLE);
		    else
		    img.setVisibility(View.INVISIBLE);   


		return View;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View View = convertView;

		if (View == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View = inflater.inflate(R.layout.team_item, null);
		}
		TextView time= (TextView) View.findViewById(R.id.time);
		TextView huiyun= (TextView) View.findViewById(R.id.TextView01);
		TextView name= (TextView) View.findViewById(R.id.TextView02);
		time.setText(groups[groupPosition]);
		
		// This counts every task in the group, repeats included, while the name line below counts
		// distinct users.
		name.setText(new StringBuffer("共").append(childs.get(groupPosition).size()).append("个任务"));
		
		// Distinct user names come back in HashSet order, so which three are shown does not follow
		// task order.
		ArrayList<String> tt=getonlylist(childs.get(groupPosition));
		StringBuffer str= new StringBuffer();
		if(tt.size()<=3)
		{
		String text[]=tt.toArray(new String[tt.size()]);
		
		// Arrays.toString gives "[a, b]"; dropping the brackets and replacing each comma gives "a、
		// b", with the space after each comma kept. An empty group gives "[]" and so an empty
		// string.
		String inf=Arrays.toString(text).substring(1,Arrays.toString(text).length()-1).replaceAll(",", "、");
		str.append(inf);
		}
		else
		{
		String text[]=tt.subList(0, 3).toArray(new String[tt.subList(0, 3).size()]);
			
	    String inf=Arrays.toString(text).substring(1,Arrays.toString(text).length()-1).replaceAll(",", "、");
	    // With five distinct users this shows the first three joined, then the literal suffix
	    // carrying the full distinct count 5, not 3.
	    str.append(inf).append("等").append(tt.size()).append("人");
		}
		huiyun.setText(str);
		return View;
	}
	private ArrayList<String> getonlylist(List<Task> task)
	{
		List<String> person=new ArrayList<String>();
		for(Task temp:task)
		{
           person.add(temp.getUser_name());		
		}
		// Passing through a HashSet drops repeated names; for example names A, B, A give two
		// entries.
		ArrayList<String> result = new ArrayList<String>(new HashSet<String>( person )); 
       
		return result;
	}
}
