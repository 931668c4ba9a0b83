/*
 * Holds one group message as strings and moves it to and from JSON. toJSON starts from the base
 * object and adds only the non-null message fields. setModel_check first lets Model read the id,
 * then copies each present key, and finally pulls the sender's display name and image URL out of a
 * nested "user" object. Those two values live only in username and imageurl, and toJSON never
 * writes them back. toString appends the same JSON that toJSON builds.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessages extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String group_id ;
	public String sender ;
	public String receiver ;
	public String status ;
	public String type ;
	public String message_type;
	public String created_at ;
	public String updated_at ;
	
	private String username;
	private String imageurl;
	
	
	public GroupMessages() 
	{
		this.id = null;
		
		this.group_id = null;
		this.sender = null;
		this.receiver = null;
		this.status = null;
		this.type = null;
		this.message_type = null;
		this.created_at = null;
		this.updated_at = null;
		
	}

	

	@Override
	public JSONObject toJSON() throws JSONException
	{
		// The base object is empty, so the id is not written here; only the eight fields below can
		// appear, and a null field leaves its key out entirely.
		JSONObject json = super.toJSON();

		if(this.group_id != null) json.put("group_id", group_id);
		if(this.sender != null) json.put("sender", sender);
		if(this.receiver != null) json.put("receiver", receiver);
		if(this.status != null) json.put("status", status);
		if(this.type != null) json.put("type", type);
		if(this.message_type != null) json.put("message_type", message_type);
		if(this.created_at!= null) json.put("created_at", created_at);
		if(this.updated_at != null) json.put("updated_at", updated_at);
		
		return json;
	}

	/**
	 * This is not an override of Model.setModel, so calling setModel on this type reads only the
	 * id; the message fields load only through this method. Keys absent from json leave the
	 * matching field unchanged.
	 */
	public void setModel_check(JSONObject json) throws JSONException
	{
		super.setModel(json);
		
		if(json.has("group_id")) {
			// A JSON null comes back from getString as the text "null", which is mapped to a Java
			// null; for example {"group_id":null} clears group_id while {"group_id":"7"} sets it
			// to "7".
			if (json.getString("group_id") != null && !"null".equals(json.getString("group_id")))
			{
				group_id =json.getString("group_id" );
			}
			else {
				group_id = null;				
			}
		}
		if(json.has("sender")) {
			if (json.getString("sender") != null && !"null".equals(json.getString("sender")))
			{
				sender =json.getString("sender" );
			}
			else {
				sender = null;				
			}
		}		
		
		if(json.has("receiver")) {		
			if (json.getString("receiver" ) != null && !"null".equals(json.getString("receiver" )))
			{
				receiver =json.getString("receiver" );
			}
			else {
				receiver = null;				
			}
		}
		
		if(json.has("status")) {		
			if (json.getString("status" ) != null && !"null".equals(json.getString("status" )))
			{
				status = json.getString("status" );
			}
			else {
				status = null;				
			}
		}
		
		if(json.has("type")) {		
			if (json.getString("type" ) != null && !"null".equals(json.getString("type" )))
			{
				type = json.getString("type" );
			}
			else {
				type = null;				
			}
		}

		if(json.has("message_type")) {
			if (json.getString("message_type" ) != null && !"null".equals(json.getString("message_type" )))
			{
				message_type = json.getString("message_type" );
			}
			else {
				message_type = null;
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
		
		if(json.has("user")) {
			// For a nested object, getString returns its JSON text, which equals "null" only for a
			// JSON null; any other non-object value makes getJSONObject throw JSONException.
			if (json.getString("user" ) != null && !"null".equals(json.getString("user" )))
			{
				JSONObject jsonUser = json.getJSONObject("user");
				UserInfo user = new UserInfo();
				
				// UserInfo parses the nested object itself; only its name and image_url are kept,
				// and the UserInfo instance is then dropped.
				user.setModel(jsonUser);
				setUserName(user.name);
				setImageUrl(user.image_url);
				
			}
			else {
				setUserName(null);
				setImageUrl(null);
			}
		}
		
	}
	
	
	public String toString() {
		JSONObject json;
		try {
			json = toJSON();
		} catch (JSONException e) {
			e.printStackTrace();
			// If serializing fails, the result falls back to the inherited Object form (class name
			// and hash) without the JSON suffix.
			return super.toString();
		}
		return super.toString() + ":" + json.toString();
	}

	public String getUserName()
	{
		return username;
	}
	public void setUserName(String username)
	{
		this.username = username;
	}

	public String getImageUrl()
	{
		return imageurl;
	}
	
	public void setImageUrl(String imageurl)
	{
		this.imageurl = imageurl;
	}	
	
}
