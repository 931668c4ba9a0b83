/*
 * Base type for the JSON models. It holds the string id, starts toJSON with an empty object for
 * subclasses to fill, and reads only the id in setModel, clearing it when the input holds a JSON
 * null. Keys other than id are left for subclasses.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Model implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;

	public Model() {
		this.id = null;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();

		return json;
	}

	public void setModel(JSONObject json) throws JSONException {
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
		
	}	
	
}
