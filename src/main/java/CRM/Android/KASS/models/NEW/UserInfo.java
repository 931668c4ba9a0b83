/*
 * Models a user profile as strings plus a free-form other map, converting to and from org.json
 * objects on top of Model. setModel reads the base profile keys. setModel_profile unwraps a
 * "user_info" object and keeps "tasks", "notes" and "orders" as raw JSON text. setModel_GroupUsers
 * also reads the access-token fields and password_digest. toJSON writes only the public profile
 * fields plus organization_id and position. created_at, updated_at, the token fields and
 * password_digest are not written. The private helpers convert other between a Map and a
 * JSONObject.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Model  implements  Serializable{
	private static final long serialVersionUID = 1L;
	
	public String mood;
	public String app;
	private String created_at;
	public String email;
	public String image_name;
	public String image_path;
	public String image_url;
	public String industry;
	public String name;
	/**
	 * A raw Map. MapToJSON treats its entries as String to String, and setModel fills it through
	 * JSONToMap with string values.
	 */
	public Map other;
	public String phone;
	private String updated_at;
	
	private String access_token;
	private String access_token_expired;
	private String password_digest;
	private String organization_id;
	private String position;
	
	public UserInfo(){
		this.mood=null;
		this.app=null;
		this.created_at=null;
		this.email=null;
		this.id=null;
		this.image_name=null;
		this.image_path=null;
		this.image_url=null;
		this.industry=null;
		this.name=null;
		this.other=null;
		this.phone=null;
		this.updated_at=null;
		this.name=null;
		
		this.access_token=null;
		this.access_token_expired=null;
		this.password_digest=null;
		this.organization_id=null;
		this.position=null;
	}
	
	/**
	 * Leaves mood, organization_id and position unset (null). id is stored in the field inherited
	 * from Model.
	 */
	public UserInfo(String access_token,String access_token_expired,String app, String created_at, String email, String id,
			String image_name,
			String image_path,
			String image_url,
			String industry,
			String name,
			Map other,
			String password_digest,
			String phone,
			String updated_at
			
			) {
		
		
		
		
		this.access_token = access_token;
		this.access_token_expired = access_token_expired;
		this.password_digest = password_digest;
		this.app = app;
		this.created_at = created_at;
		this.email = email;
		this.id = id;
		this.image_name = image_name;
		this.image_path = image_path;
		this.image_url = image_url;
		this.industry = industry;
		this.name = name;
		this.other = other;
		this.phone = phone;
		this.updated_at = updated_at;
	}

	/*
	 * JSON
	 * */
	@Override
	public JSONObject toJSON() throws JSONException {
		// Starts from the object built by Model.toJSON, then adds each field only when it is
		// non-null, so unset fields are left out rather than written as JSON null.
		JSONObject object= super.toJSON(); 
		if(app!=null)
			object.put("app", app);
		if(email!=null)
			object.put("email", email);
		if(image_name!=null)
			object.put("image_name", image_name);
		if(image_path!=null)
			object.put("image_path", image_path);
		if(image_url!=null)
			object.put("image_url", image_url);
		if(industry!=null)
			object.put("industry", industry);
		if(name!=null)
			object.put("name", name);
		// If MapToJSON fails, it returns null, and org.json's put with a null value removes the
		// "other" key instead of writing null.
		if(other!=null)
			object.put("other", MapToJSON(other));
		if(phone!=null)
			object.put("phone", phone);
		if(name!=null)
			object.put("name", name);
		
		if(mood!=null)
			object.put("mood", mood);
		
		if(organization_id!=null)
			object.put("organization_id", organization_id);
		
		if(position!=null)
			object.put("position", position);
		return object;
	}
	
	@Override
	public void setModel(JSONObject jsonObject) throws JSONException {
		// The superclass reads its keys first. Below, an absent key leaves the field unchanged,
		// and a JSON null (which getString returns as "null") clears it.
		super.setModel(jsonObject);	
		if(jsonObject.has("app")){
			if(jsonObject.getString("app")!=null&&!"null".equals(jsonObject.getString("app"))){
				this.app=jsonObject.getString("app");
			}else{
				this.app=null;
			}
		}
		if(jsonObject.has("created_at")){
			if(jsonObject.getString("created_at")!=null&&!"null".equals(jsonObject.getString("created_at"))){
				this.created_at=jsonObject.getString("created_at");
			}else{
				this.created_at=null;
			}
		}
		if(jsonObject.has("email")){
			if(jsonObject.getString("email")!=null&&!"null".equals(jsonObject.getString("email"))){
				this.email=jsonObject.getString("email");
			}else{
				this.email=null;
			}
		}
		
		// Reads id again after the superclass, so this value wins over whatever Model.setModel
		// assigned.
		if(jsonObject.has("id")){
			if(jsonObject.getString("id")!=null&&!"null".equals(jsonObject.getString("id"))){
				this.id=jsonObject.getString("id");
			}else{
				this.id=null;
			}
		}
		
		if(jsonObject.has("image_name")){
			if(jsonObject.getString("image_name")!=null&&!"null".equals(jsonObject.getString("image_name"))){
				this.image_name=jsonObject.getString("image_name");
			}else{
				this.image_name=null;
			}
		}
		
		if(jsonObject.has("image_path")){
			if(jsonObject.getString("image_path")!=null&&!"null".equals(jsonObject.getString("image_path"))){
				this.image_path=jsonObject.getString("image_path");
			}else{
				this.image_path=null;
			}
		}
		
		if(jsonObject.has("image_url")){
			// Wrapped so that a JSONException while reading image_url only prints the trace and
			// nulls this field, instead of aborting the rest of the parse.
			try{
			if(jsonObject.getString("image_url")!=null&&!"null".equals(jsonObject.getString("image_url"))){
				this.image_url=jsonObject.getString("image_url");
			}else{
				this.image_url=null;
			}
			}catch(JSONException e){
				e.printStackTrace();
				this.image_url=null;
			}
			
		}
		if(jsonObject.has("industry")){
			if(jsonObject.getString("industry")!=null&&!"null".equals(jsonObject.getString("industry"))){
				this.industry=jsonObject.getString("industry");
			}else{
				this.industry=null;
			}
		}
		
		if(jsonObject.has("name")){
			try{
				if(jsonObject.getString("name")!=null&&!"null".equals(jsonObject.getString("name"))){
					this.name=jsonObject.getString("name");
				}else{
					this.name=null;
				}
			}catch(JSONException e){
				e.printStackTrace();
				this.name=null;
			}
		}
		
		if(jsonObject.has("other")){
			// getJSONObject needs an actual object. A string or array under "other" throws
			// JSONException, which leaves setModel at this point with the later fields unread.
			if(!"null".equals(jsonObject.getString("other"))&&jsonObject.getString("other")!=null){
				this.other=JSONToMap(jsonObject.getJSONObject("other"));
			}else{
				this.other=null;
			}
		}
		
		if(jsonObject.has("phone")){
			if(jsonObject.getString("phone")!=null&&!"null".equals(jsonObject.getString("phone"))){
				this.phone=jsonObject.getString("phone");
			}else{
				this.phone=null;
			}
		}
		
		if(jsonObject.has("updated_at")){
			if(jsonObject.getString("updated_at")!=null&&!"null".equals(jsonObject.getString("updated_at"))){
				this.updated_at=jsonObject.getString("updated_at");
			}else{
				this.updated_at=null;
			}
		}
		
		if(jsonObject.has("name")){
			if(jsonObject.getString("name")!=null&&!"null".equals(jsonObject.getString("name"))){
				this.name=jsonObject.getString("name");
			}else{
				this.name=null;
			}
		}
		
		if(jsonObject.has("mood")){
			if(jsonObject.getString("mood")!=null&&!"null".equals(jsonObject.getString("mood"))){
				this.mood=jsonObject.getString("mood");
			}else{
				this.mood=null;
			}
		}
		
		if(jsonObject.has("organization_id")){
			if(jsonObject.getString("organization_id")!=null&&!"null".equals(jsonObject.getString("organization_id"))){
				this.organization_id=jsonObject.getString("organization_id");
			}else{
				this.organization_id=null;
			}
		}
		
		if(jsonObject.has("position")){
			if(jsonObject.getString("position")!=null&&!"null".equals(jsonObject.getString("position"))){
				this.position=jsonObject.getString("position");
			}else{
				this.position=null;
			}
		}
	}
	
	/**
	 * Copies each entry into a new JSONObject, assuming String keys. If any put throws
	 * JSONException, for example because of a null key, it prints the trace and returns null
	 * rather than a partial object.
	 */
	private JSONObject MapToJSON(Map map){
		JSONObject object=new JSONObject();
		Set<Map.Entry<String, String>> entrys=map.entrySet();
		for(Map.Entry<String, String> entry:entrys){
			try {
				object.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				object=null;
				break;
			}
		}
		return object;
	}
	
	/**
	 * Reads every key with getString, so values become text: {"x":5} gives {x="5"}. Any
	 * JSONException makes it return null, not a partial map.
	 */
	private Map<String, String> JSONToMap(JSONObject object){
		try {
			Map<String, String> map = new HashMap<String, String>();
		    Iterator iter = object.keys();
		    while (iter.hasNext()) {
		        String key = (String) iter.next();
		        String value = object.getString(key);
		        map.put(key, value);
		    }
		    return map;
		} catch (JSONException e) {
			e.printStackTrace();
		    return null;
		}
	}
	
	/*
	 * UserInfo 个人信息详情
	 * JSON 
	 * */
	public JSONObject toJSON_profile() throws JSONException{
		// Nests the plain toJSON output under "user_info". tasks, notes and orders are stored as
		// text, so they are written back as JSON strings, not as nested arrays or objects.
		JSONObject jsonObject=toJSON();
		JSONObject object=new JSONObject();
		object.put("user_info", jsonObject);
		if(tasks!=null)
		object.put("tasks", getTasks());
		if(notes!=null)
		object.put("notes", getNotes());
		if(orders!=null)
		object.put("orders", getOrders());
		return object;
	}
	
	public void setModel_profile(JSONObject jsonObject) throws JSONException {
		// object stays null when "user_info" is missing or null, and in that case setModel is
		// skipped, so the profile fields keep their current values.
		JSONObject object=null;
		if(jsonObject.has("user_info")){
			if(jsonObject.getString("user_info")!=null&&!"null".equals(jsonObject.getString("user_info"))){
				// The entry is read as text and parsed again, so a "user_info" value that is not
				// an object makes the constructor throw.
				object=new JSONObject(jsonObject.getString("user_info"));
			}else{
				object=null;
			}
		}
		if(object!=null)
			setModel(object);
		if(jsonObject.has("tasks")){
			if(jsonObject.getString("tasks")!=null&&!"null".equals(jsonObject.getString("tasks"))){
				// Keeps the raw JSON text of the list (getString returns an array as its JSON
				// text) for later parsing elsewhere; nothing here decodes it.
				tasks=jsonObject.getString("tasks");
			}else{
				tasks=null;
			}
		}
		if(jsonObject.has("notes")){
			if(jsonObject.getString("notes")!=null&&!"null".equals(jsonObject.getString("notes"))){
				notes=jsonObject.getString("notes");
			}else{
				notes=null;
			}
		}
		if(jsonObject.has("orders")){
			if(jsonObject.getString("orders")!=null&&!"null".equals(jsonObject.getString("orders"))){
				orders=jsonObject.getString("orders");
			}else{
				orders=null;
			}
		}
	}
	
	public void setModel_GroupUsers(JSONObject jsonObject) throws JSONException {
		// Runs the normal profile parse first, then reads the three fields that setModel and
		// toJSON do not handle. The rule is the same: absent keys are left alone, and null clears
		// the field.
		setModel(jsonObject);	
		if(jsonObject.has("access_token")){
			if(jsonObject.getString("access_token")!=null&&!"null".equals(jsonObject.getString("access_token"))){
				this.access_token=jsonObject.getString("access_token");
			}else{
				this.access_token=null;
			}
		}
		
		if(jsonObject.has("access_token_expired")){
			if(jsonObject.getString("access_token_expired")!=null&&!"null".equals(jsonObject.getString("access_token_expired"))){
				this.access_token_expired=jsonObject.getString("access_token_expired");
			}else{
				this.access_token_expired=null;
			}
		}
		
		if(jsonObject.has("password_digest")){
			if(jsonObject.getString("password_digest")!=null&&!"null".equals(jsonObject.getString("password_digest"))){
				this.password_digest=jsonObject.getString("password_digest");
			}else{
				this.password_digest=null;
			}
		}
	}
	
	/**
	 * Hold raw JSON text filled only by setModel_profile or the setters. toJSON_profile writes
	 * each one only when it is non-null.
	 */
	private String tasks;
	private String notes;
	private String orders;

	public String getTasks() {
		return tasks;
	}

	public void setTasks(String tasks) {
		this.tasks = tasks;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getAccess_token_expired() {
		return access_token_expired;
	}

	public void setAccess_token_expired(String access_token_expired) {
		this.access_token_expired = access_token_expired;
	}

	public String getPassword_digest() {
		return password_digest;
	}

	public void setPassword_digest(String password_digest) {
		this.password_digest = password_digest;
	}

	public String getOrganization_id() {
		return organization_id;
	}

	public void setOrganization_id(String organization_id) {
		this.organization_id = organization_id;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
	
}
