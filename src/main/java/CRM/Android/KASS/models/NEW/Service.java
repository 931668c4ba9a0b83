/*
 * Carries a device token and a device type, written to and read from JSON on top of Model's
 * fields.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Service extends Model implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String	token			= null;
	/**
	 * device_type starts as "android", but setModel sets it to null when the input holds "null",
	 * and toJSON then leaves the key out entirely.
	 */
	public String	device_type		= "android";

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();
		if (token != null) json.put("token", token);
		if (device_type != null) json.put("device_type", device_type);
		return json;
	}

	@Override
	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);
		if (json.has("token")) if (json.getString("token") != null && !"null".equals(json.getString("token")))
			token = json.getString("token");
		else token = null;
		if (json.has("device_type")) if (json.getString("device_type") != null
				&& !"null".equals(json.getString("device_type"))) device_type = json.getString("device_type");
		else device_type = null;
	}
}
