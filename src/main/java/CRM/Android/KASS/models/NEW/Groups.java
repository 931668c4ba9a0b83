/*
 * Models a contact group whose name, creator and timestamps travel through toJSON and setModel,
 * while getModel_check separately loads the member phone lists and avatar data. The phone lists
 * are stored as plain comma-separated text produced by trimPhoneList. stringToMap turns the avatar
 * data into a map from phone number to that entry's fields. getPhoneList goes the other way,
 * building a JSON array of phones from a list of users. Only id, name, creator and the two
 * timestamps are ever written out as JSON.
 */
package CRM.Android.KASS.models.NEW;

import CRM.Android.KASS.NEW.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Groups extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String creator;
	public String created_at;
	public String updated_at;
	
	private String name;
	private String group;
	private String registered;
	private String unregistered;
	
	/**
	 * The outer key is an avatar entry's phone value; the inner map holds every key of that entry
	 * as text, phone included.
	 */
	public Map<String,Map<String,String>> phone_image;

	/**
	 * The member lists and avatar map stay null until getModel_check runs.
	 */
	public Groups(String id, String name, String creator, String created_at, String updated_at) {
		this.id = id;
		this.name = name;
		this.creator = creator;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}
	
	public Groups() 
	{
		this.id = null;
		
		this.name = null;
		this.creator = null;
		this.created_at = null;
		this.updated_at = null;
		
		this.group = null;
		this.registered = null;
		this.unregistered = null;

		this.phone_image = null;
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();

		// The base object is empty, so id has to be added here to appear in the output.
		if(this.id != null) json.put("id", id);
		if(this.name != null) json.put("name", name);
		if(this.creator != null) json.put("creator", creator);
		if(this.created_at != null) json.put("created_at", created_at);
		if(this.updated_at != null) json.put("updated_at", updated_at);
		
		return json;
	}

	@Override
	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);
		
		if(json.has("name")) {
			if (json.getString("name") != null && !"null".equals(json.getString("name")))
			{
				name =json.getString("name" );
			}
			else {
				name = null;				
			}
		}
		
		if(json.has("creator")) {
			if (json.getString("creator") != null && !"null".equals(json.getString("creator")))
			{
				creator =json.getString("creator" );
			}
			else {
				creator = null;				
			}
		}		
		
		if(json.has("created_at")) {		
			if (json.getString("created_at" ) != null && !"null".equals(json.getString("created_at" )))
			{
				created_at = json.getString("created_at" );
			}
			else {
				created_at = null;				
			}
		}
	
		if(json.has("updated_at")) {		
			if (json.getString("updated_at" ) != null && !"null".equals(json.getString("updated_at" )))
			{
				updated_at = json.getString("updated_at" );
			}
			else {
				updated_at = null;				
			}
		}	
	}	
	
	/**
	 * Does not call setModel, so id, name and timestamps are untouched; each key present in json
	 * overwrites its field, and absent keys leave fields as they were.
	 */
	public void getModel_check(JSONObject json) throws JSONException 
	{	
		if(json.has("group")) {
			// Only the literal text "null" (a JSON null) clears the field; any other value,
			// including a JSON array, is read as its JSON text and trimmed.
			if ("null".equals(json.getString("group")) && json.getString("group") != null)
			{
				group = null;
			}
			else {
				group = trimPhoneList(json.getString("group"));				
			}
		}
		
		if(json.has("registered")) {
			if ("null".equals(json.getString("registered")) && json.getString("registered") != null)
			{
				registered = null;
			}
			else {
				registered = trimPhoneList(json.getString("registered"));				
			}
		}
		
		if(json.has("unregistered")) {
			if ("null".equals(json.getString("unregistered")) && json.getString("unregistered") != null)
			{
				unregistered = null;
			}
			else {
				unregistered = trimPhoneList(json.getString("unregistered"));				
			}
		}
		
		if(json.has("avatar")) {
			if ("null".equals(json.getString("avatar")) && json.getString("avatar") != null)
			{
				phone_image = null;
			}
			else {
				// The avatar value must be a JSON array of objects that each hold a "phone" key;
				// otherwise stringToMap throws JSONException.
				phone_image = stringToMap(json.getString("avatar"));
			}
		}
		
	}
	
	public JSONArray getPhoneList(List<UserInfo> users)
	{
		
		// A null list throws NullPointerException, and an empty list yields an empty array; phones
		// keep list order and duplicates.
		int s = users.size();
		JSONArray array = new JSONArray();
		
		for(int i = 0; i < s; i++){
			UserInfo userInfo = users.get(i);
			array.put(userInfo.phone);
		}
				
		Log.i("Group", array.toString());		
		return array;

	}

	// Strips the enclosing brackets and all double quotes from a JSON array string
	public String trimPhoneList(String phones)
	{
        String str = phones;
        // Needs at least two characters, since a shorter input makes substring throw
        // StringIndexOutOfBoundsException. Example: ["555","777"] becomes 555,777.
        str = str.substring(1,str.length()-1);
        // Quotes inside values are removed as well, and commas stay as separators.
        str = str.replace("\"", "");
        return str;
	}
	
	// Parses the avatar JSON array into a map keyed by each entry's "phone" value
	public Map<String,Map<String,String>> stringToMap(String avatar) throws JSONException
	{
		Map<String,Map<String,String>> map = new HashMap<String,Map<String,String>>();
		JSONArray array = new JSONArray(avatar);
		
		for (int i =0; i< array.length(); i++){
			// Each element must be an object; getJSONObject throws otherwise.
			JSONObject json = array.getJSONObject(i);
		
			Iterator<?> it = json.keys();
			Map<String, String> hashmap = new HashMap<String, String>();
			while (it.hasNext()){
				String key = (String)it.next();
				String value = json.getString(key);
				hashmap.put(key, value);
			}
			// A later entry with the same phone replaces the earlier one. Example:
			// [{"phone":"555","url":"a"}] gives {"555":{"phone":"555","url":"a"}}.
			map.put(json.getString("phone"),hashmap);
		}	
		
		return map;
	}
	
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getRegistered() {
		return registered;
	}
	public void setRegistered(String registered) {
		this.registered = registered;
	}
	public String getUnregistered() {
		return unregistered;
	}
	public void setUnregistered(String unregistered) {
		this.unregistered = unregistered;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
