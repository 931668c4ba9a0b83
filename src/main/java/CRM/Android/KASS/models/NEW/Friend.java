package CRM.Android.KASS.models.NEW;

import CRM.Android.KASS.NEW.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a name and phone pair that is written to and read from JSON without Model's own fields.
 * friendsToString turns a list of these pairs into a JSONArray.
 */
public class Friend extends Model {



    public String name;
    public String phone;

    public Friend() {
        super();
        name = null;
        phone = null;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from an empty object rather than super.toJSON, so only name and phone can appear
        // in the output.
        JSONObject json = new JSONObject();

    	if (name != null) {
    		json.put("name", name);
    	}
    	if (phone != null) {
    		json.put("phone", phone);
    	}
    	return json;
    }

    @Override
    public void setModel(JSONObject json) throws JSONException {
    	// super.setModel is not called, so only name and phone are ever read from the input.
    	if (json.has("name")) {
	        if (json.getString("name") != null && !"null".equals(json.getString("name")))
	            name = json.getString("name");
	        else {
	            name=null;
	        }
	        if (json.has("phone")) {
	            if (json.getString("phone") != null && !"null".equals(json.getString("phone")))
	                phone = json.getString("phone");
	            else {
	                phone=null;
	            }
	        }
        }
    }

    public static JSONArray friendsToString(List<Friend> friends) throws JSONException{
    	// Keeps list order, so an empty list gives an empty array; the whole array is logged at
    	// info level before it is returned.
    	JSONArray array = new JSONArray();
		for(Friend friend:friends){
			array.put(friend.toJSON());
		}

        Log.i("friendsToString", "Friends:"+array.toString());

		return array;
	}

}
