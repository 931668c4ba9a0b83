/*
 * Represents one SMS sent to a customer group, with every field held as a string. toJSON writes
 * the non-null fields onto the base object, and setModel fills them back from a JSON object, so a
 * round trip keeps any field that was set except id. Keys missing from the input leave fields
 * unchanged, and JSON nulls clear them.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSMS extends Model implements Serializable 
{
	private static final long serialVersionUID = 1L;
	public static final String talbename = "group_sms";
	
	public String body;
	public String status;
	public String created_time;
	public String customer_group_id;
	/**
	 * notNew and isModified are opaque strings here: they are copied through JSON as given, with
	 * no parsing or defaults.
	 */
	public String notNew; 
	public String isModified;
	
	
	public GroupSMS() 
	{
		this.id = null;
		
		this.body = null;
		this.status = null;
		this.created_time = null;
		this.customer_group_id = null;
		this.notNew = null;
		this.isModified = null;
	}

	
	/**
	 * Stores each argument as given, nulls included; unlike setModel, nothing is filtered.
	 */
	public GroupSMS(	
			String id, 
			String body, 
			String status,
			String created_time,
			String customer_group_id,
			String notNew,
			String isModified
			) 
	{
		this.id = id;
		this.body = body;
		this.status = status;
		this.created_time = created_time;
		this.customer_group_id = customer_group_id;
		this.notNew = notNew;
		this.isModified = isModified;
	}

	

	@Override
	public JSONObject toJSON() throws JSONException
	{
		// The base object is empty and id is not added here, so the output carries no id.
		JSONObject json = super.toJSON();
	
		if(this.body != null) json.put("body", body);
		if(this.status != null) json.put("status", status);
		if(this.created_time != null) json.put("created_time", created_time);
		if(this.customer_group_id != null) json.put("customer_group_id", customer_group_id);
		if(this.notNew != null) json.put("notNew", notNew);
		if(this.isModified != null) json.put("isModified", isModified);
		
		return json;
	}

	@Override
	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);

		// Repeats the id rule that super.setModel already applied, so the outcome is the same.
		if(json.has("id"))
		{
			if (json.getString("id") != null && !"null".equals(json.getString("id")))
			{
				this.id = json.getString("id");
			}
			else {
				this.id = null;				
			}
		}
		
		if(json.has("body")) 
		{
			// The text "null" is how getString returns a JSON null; e.g. {"body":null} sets body
			// to null and {"body":"hi"} sets it to "hi".
			if (json.getString("body") != null && !"null".equals(json.getString("body")))
			{
				this.body = json.getString("body");
			}
			else 
			{
				body = null;				
			}
		}

		if(json.has("status")) 
		{
			if (json.getString("status" ) != null && !"null".equals(json.getString("status" )))
			{
				status = json.getString("status" );
			}
			else {
				status = null;				
			}
		}
		
		if(json.has("created_time")) 
		{
			if (json.getString("created_time" ) != null && !"null".equals(json.getString("created_time" )))
			{
				created_time = json.getString("created_time" );
			}
			else {
				created_time = null;				
			}
		}
		
		if(json.has("customer_group_id")) 
		{
			if (json.getString("customer_group_id" ) != null && !"null".equals(json.getString("customer_group_id" )))
			{
				customer_group_id = json.getString("customer_group_id" );
			}
			else {
				customer_group_id = null;				
			}
		}
		
		if(json.has("notNew")) 
		{
			if (json.getString("notNew" ) != null && !"null".equals(json.getString("notNew" )))
			{
				notNew = json.getString("notNew" );
			}
			else {
				notNew = null;				
			}
		}
		
		if(json.has("isModified")) 
		{
			if (json.getString("isModified" ) != null && !"null".equals(json.getString("isModified" )))
			{
				isModified = json.getString("isModified" );
			}
			else {
				isModified = null;				
			}
		}
		
	}
}
