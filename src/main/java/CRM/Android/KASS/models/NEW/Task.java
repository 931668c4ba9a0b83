/*
 * Holds one task record as public string fields and copies it to and from org.json objects,
 * inheriting id from Model. toJSON starts from the superclass's object and adds only the fields
 * that are non-null. setModel first lets the superclass read its part, then updates only the keys
 * present in the input. A nested "customer" entry is parsed into the Customer held by the task.
 * status and total live only in memory, because neither JSON method reads or writes them.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Task extends Model  implements Serializable{
	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized Task
	 * objects unreadable.
	 */
	private static final long serialVersionUID = -7192002765818679603L;
	
	public static final String talbename="task";
	
	public String customer_id;
	public String order_id;
	public String task_note;
	public String created_time;
	public String start_time;
	public String task_type;
	public String task_progress;
	public String customer_attitude;
	public String alert_delta;

	/**
	 * notNew and isModified are kept as strings exactly as they arrive in JSON, not as booleans.
	 */
	public String notNew;
	public String isModified;
	public String dbId;
	public String userId;
	public String new_order_id;
	
	private String user_name;
	private String lastName;
	private String firstName;
	/**
	 * Public and also returned by getCustomer. It is non-null after the no-argument constructor,
	 * but setModel can set it to null.
	 */
	public Customer customer;
	
	private String total;
	
	/**
	 * An int that defaults to 0. It is never touched by toJSON or setModel, so it does not survive
	 * a JSON round trip.
	 */
	private int status;
	
	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	/**
	 * Starts every field as null except customer, which gets an empty Customer so that setModel
	 * can fill it in place.
	 */
	public Task(){
		 this.id=null;
		 this.customer_id=null;
		 this.order_id=null;
		 this.task_note=null;
		 this.created_time=null;
		 this.start_time=null;
		 this.task_type=null;
		 this.task_progress=null;
		 this.customer_attitude=null;
		 this.alert_delta=null;

		 this.notNew=null;
		 this.isModified=null;
		 this.dbId=null;
		 this.userId=null;
		 this.new_order_id=null;
		 
		 
		 this.user_name=null;
		 this.lastName=null;
		 this.firstName=null;
		 customer=new Customer();
		 
	}

	/**
	 * Sets only the task columns and notNew and isModified. customer stays null here, as do dbId,
	 * userId, new_order_id and the name fields, so getCustomer returns null until setModel sees a
	 * "customer" key.
	 */
	public Task(String _id,String _customer_id,String _order_id,
			String _task_note,String _created_time,String _start_time,String _task_type,String _task_progress,String _customer_attitude,String _alert_delta,String _notNew,String _isModified) {
		this.id=_id;
		this.customer_id=_customer_id;
		this.order_id=_order_id;
		this.task_note=_task_note;
		this.created_time=_created_time;
		this.start_time=_start_time;
		this.task_type=_task_type;
		this.task_progress=_task_progress;
		this.customer_attitude=_customer_attitude;
		this.alert_delta=_alert_delta;

		this.notNew=_notNew;
		this.isModified=_isModified;
		
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Extends the object built by Model.toJSON instead of starting empty, so keys written by
		// the superclass come first and could be overwritten by a same-named key below.
		JSONObject object = super.toJSON(); 
		
		// Each field is put only when non-null, so an unset field is left out of the output rather
		// than written as JSON null.
		if(customer_id!=null)
			object.put("customer_id", customer_id);
		if(order_id!=null)
			object.put("order_id", order_id);
		if(task_note!=null)
			object.put("task_note", task_note);
		if(created_time!=null)
			object.put("created_time", created_time);
		if(start_time!=null)
			object.put("start_time", start_time);
		if(task_type!=null)
			object.put("task_type", task_type);
		if(task_progress!=null)
			object.put("task_progress", task_progress);
		if(customer_attitude!=null)
			object.put("customer_attitude", customer_attitude);
		if(alert_delta!=null)
			object.put("alert_delta", alert_delta);

		if(notNew!=null)
			object.put("notNew", notNew);
		if(dbId!=null)
			object.put("dbId", dbId);
		if(userId!=null)
			object.put("userId", userId);
		if(new_order_id!=null)
			object.put("new_order_id", new_order_id);
		
		// lastName is read through its getter, while firstName and user_name are read directly;
		// the values are the same either way.
		if(getLastName()!=null)
			object.put("lastName", getLastName());
		if(firstName!=null)
			object.put("firstName", firstName);
		if(user_name!=null)
			object.put("user_name", user_name);
		
		return object;
	}

	@Override
	public void setModel(JSONObject jsonObject)throws JSONException {
		// The superclass reads its own keys first. Every block below follows the same rule: an
		// absent key leaves the field unchanged, and a present key overwrites it.
		super.setModel(jsonObject);
		if(jsonObject.has("customer_id")){
			// A JSON null comes back from Android's getString as the text "null", so that text
			// clears the field. getString also turns numbers into text, so {"order_id": 42} stores
			// "42", and {"order_id": null} sets order_id to null.
			if(jsonObject.getString("customer_id")!=null&&!"null".equals(jsonObject.getString("customer_id"))){
				customer_id=jsonObject.getString("customer_id");
			}else{
				customer_id=null;
			}
		}
		if(jsonObject.has("order_id")){
			if(jsonObject.getString("order_id")!=null&&!"null".equals(jsonObject.getString("order_id"))){
				order_id=jsonObject.getString("order_id");
			}else{
				order_id=null;
			}
		}
		if(jsonObject.has("task_note")){
			if(jsonObject.getString("task_note")!=null&&!"null".equals(jsonObject.getString("task_note"))){
				task_note=jsonObject.getString("task_note");
			}else{
				task_note=null;
			}
		}
		if(jsonObject.has("created_time")){
			if(jsonObject.getString("created_time")!=null&&!"null".equals(jsonObject.getString("created_time"))){
				created_time=jsonObject.getString("created_time");
			}else{
				created_time=null;
			}
		}
		if(jsonObject.has("start_time")){
			if(jsonObject.getString("start_time")!=null&&!"null".equals(jsonObject.getString("start_time"))){
				start_time=jsonObject.getString("start_time");
			}else{
				start_time=null;
			}
		}
		if(jsonObject.has("task_type")){
			if(jsonObject.getString("task_type")!=null&&!"null".equals(jsonObject.getString("task_type"))){
				task_type=jsonObject.getString("task_type");
			}else{
				task_type=null;
			}
		}
		if(jsonObject.has("task_progress")){
			if(jsonObject.getString("task_progress")!=null&&!"null".equals(jsonObject.getString("task_progress"))){
				task_progress=jsonObject.getString("task_progress");
			}else{
				task_progress=null;
			}
		}
		if(jsonObject.has("customer_attitude")){
			if(jsonObject.getString("customer_attitude")!=null&&!"null".equals(jsonObject.getString("customer_attitude"))){
				customer_attitude=jsonObject.getString("customer_attitude");
			}else{
				customer_attitude=null;
			}
		}
		if(jsonObject.has("alert_delta")){
			if(jsonObject.getString("alert_delta")!=null&&!"null".equals(jsonObject.getString("alert_delta"))){
				alert_delta=jsonObject.getString("alert_delta");
			}else{
				alert_delta=null;
			}
		}
		
		if(jsonObject.has("notNew")){
			if(jsonObject.getString("notNew")!=null&&!"null".equals(jsonObject.getString("notNew"))){
				notNew=jsonObject.getString("notNew");
			}else{
				notNew=null;
			}
		}
		if(jsonObject.has("isModified")){
			if(jsonObject.getString("isModified")!=null&&!"null".equals(jsonObject.getString("isModified"))){
				isModified=jsonObject.getString("isModified");
			}else{
				isModified=null;
			}
		}
		if(jsonObject.has("dbId")){
			if(jsonObject.getString("dbId")!=null&&!"null".equals(jsonObject.getString("dbId"))){
				dbId=jsonObject.getString("dbId");
			}else{
				dbId=null;
			}
		}
		if(jsonObject.has("userId")){
			if(jsonObject.getString("userId")!=null&&!"null".equals(jsonObject.getString("userId"))){
				userId=jsonObject.getString("userId");
			}else{
				userId=null;
			}
		}
		if(jsonObject.has("new_order_id")){
			if(jsonObject.getString("new_order_id")!=null&&!"null".equals(jsonObject.getString("new_order_id"))){
				new_order_id=jsonObject.getString("new_order_id");
			}else{
				new_order_id=null;
			}
		}
		
		
		if(jsonObject.has("user_name")){
			if(jsonObject.getString("user_name")!=null&&!"null".equals(jsonObject.getString("user_name"))){
				user_name=jsonObject.getString("user_name");
			}else{
				user_name=null;
			}
		}
		if(jsonObject.has("lastName")){
			if(jsonObject.getString("lastName")!=null&&!"null".equals(jsonObject.getString("lastName"))){
				// Goes through the setter, unlike the other fields; for now the setter does only a
				// plain assignment.
				setLastName(jsonObject.getString("lastName"));
			}else{
				setLastName(null);
			}
		}
		
		if(jsonObject.has("firstName")){
			if(jsonObject.getString("firstName")!=null&&!"null".equals(jsonObject.getString("firstName"))){
				firstName=jsonObject.getString("firstName");
			}else{
				firstName=null;
			}
		}
		if(jsonObject.has("customer")){
			// getString returns the nested object as JSON text, which is parsed again below. If
			// customer_id-style null checks pass but the value is not an object (for example a
			// plain string), the JSONObject constructor throws and setModel stops here.
			if(jsonObject.getString("customer")!=null&&!"null".equals(jsonObject.getString("customer"))){
				// Reuses an existing Customer, so any of its fields missing from this JSON keep
				// their earlier values. A new Customer is made only when the field was null, for
				// example after the 12-argument constructor.
				if(this.customer==null){
					this.customer=new Customer();
				}
				this.customer.setModel(new JSONObject(jsonObject.getString("customer")));
			}else{
				// A "customer": null entry drops the whole Customer, so later getCustomer callers
				// must handle null.
				customer=null;
			}
		}
	}


	public Customer getCustomer() {
		return customer;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}


	public String getUser_name() {
		return user_name;
	}


	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}


	public String getLastName() {
		return lastName;
	}


	public void setLastName(String lastName) {
		this.lastName = lastName;
	}	
}
