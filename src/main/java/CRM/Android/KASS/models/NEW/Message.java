/*
 * Holds a server reply: an integer error code plus message, type and token strings. The value -1
 * marks error as unset: the constructor skips it, toJSON omits it, and setModel restores it when
 * the reply carries a JSON null.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	public int error = -1;
	public String message;
	public String type;
	public String token;
			 
	public Message() {
		this.error = -1;
		this.message = null;
		this.type = null;
		this.token = null;
	}

	/**
	 * The field initializers already give -1 and nulls, so passing -1 or null leaves the default
	 * in place.
	 */
	public Message(int error, String message, String type, String token)
	{
		if(error != -1)
			this.error = error;
		
		if(message != null)
			this.message = message;
		
		if(type != null)
			this.type = type;
		
		if(token != null)
			this.token = token;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();

		if(this.error != -1)	json.put("error", error);
		if(this.message != null)	json.put("message", message);
		if(this.type != null)	json.put("type", type);
		if(this.token != null)	json.put("token", token);
		
		return json;
	}

	
	public void setModel(JSONObject json) throws JSONException {
		super.setModel(json);
		
		if(json.has("error"))
		{
			if(json.getString("error") != null && !"null".equals(json.getString("error")))
			{
				// getInt throws JSONException when the value is not numeric. Example:
				// {"error":0,"message":"ok"} sets error to 0 and message to "ok" and leaves type
				// and token as they were.
				this.error = json.getInt("error");
			}
			else
			{
				this.error = -1;
			}
		}
	
		if(json.has("message"))
		{
			if (json.getString("message") != null && !"null".equals(json.getString("message")))
				this.message = json.getString("message");
			else 
				this.message = null;				
		}
		
		if(json.has("type"))
		{
			if (json.getString("type") != null && !"null".equals(json.getString("type")))
				this.type = json.getString("type");
			else 
				this.type = null;				
		}

		if(json.has("token"))
		{
			if (json.getString("token" ) != null && !"null".equals(json.getString("token" )))
			{
				this.token = json.getString("token" );
			}
			else 
			{
				this.token = null;				
			}
		}

	}	
	
}
