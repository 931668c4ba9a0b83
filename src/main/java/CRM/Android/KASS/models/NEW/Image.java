/*
 * Carries a named image whose content is kept as a string for JSON transfer, plus an in-memory
 * bitmap. toJSON and setModel handle only name and content; the id is neither written nor read,
 * and bitmap never takes part in JSON.
 */
package CRM.Android.KASS.models.NEW;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Image extends Model implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	public String name;
	private String content;
	public Bitmap bitmap;
	
	
	public Image() 
	{
	}

	
	public Image(	
			String name,
			String content
			) 
	{
		this.name = name;
		this.content = content;
				
	}

	
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();

		if(this.name != null) 
			json.put("name", name);
		
		if(this.content != null) 
			json.put("content", content);
		
		return json;
	}

	
	public void setModel(JSONObject json) throws JSONException
	{
		// Does not call super.setModel, so an "id" key is ignored; the JSON text "null" clears a
		// field, and a missing key leaves it unchanged.
		if(json.has("name"))
		{
			if (json.getString("name") != null && !"null".equals(json.getString("name")))
			{
				this.name = json.getString("name");
			}
			else 
			{
				this.name = null;				
			}
		}
		
		if(json.has("content"))
		{
			if (json.getString("content") != null && !"null".equals(json.getString("content")))
			{
				this.content = json.getString("content");
			}
			else 
			{
				this.content = null;				
			}
		}

	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}
}
