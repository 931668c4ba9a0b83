/*
 * Carries paging and filter parameters for a list request and writes them to JSON on top of
 * Model's fields; there is no setModel override. page and per default to "0" and "10".
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Query Model
 * 
 */
public class QueryList extends Model implements Serializable
{
	/**
	 * serial version Id
	 */
	private static final long serialVersionUID = 1L;
	public String page = "0",per = "10";
	public String end_id = null;
	private String condition = null;

	

	@Override
    public JSONObject toJSON() throws JSONException
    {
	    JSONObject json = super.toJSON();
	    if(page != null) json.put("page", page);
	    if(per != null) json.put("per", per);
	    if(end_id != null) json.put("end_id", end_id);
	    if(condition != null) 
	    	try
            {
	            // condition is URL-encoded as UTF-8, so "a b" is sent as "a+b"; every Java
	            // platform supports UTF-8, so the catch, which would drop the key, is not reached
	            // in practice.
	            json.put("condition", URLEncoder.encode(condition, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
	            e.printStackTrace();
            }
	    return json;
    }

	public  String getCondition()
	{
		return condition;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
	}

}
