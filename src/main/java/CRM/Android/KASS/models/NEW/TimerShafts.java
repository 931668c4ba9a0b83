/*
 * Models one timeline entry read from JSON, with a nested Order and a string map called other, on
 * top of the Model base class. setModel follows the same rule for each key: absent keys leave the
 * field alone, and a null value or the text "null" clears it. How other is decoded depends on
 * data_type. An "Invite" entry is read as a JSON array and collapsed into a single "name" key,
 * while anything else is read as a flat object. The class has no toJSON of its own, so writing it
 * out is left to the superclass.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class TimerShafts extends Model implements Serializable{
	private static final long serialVersionUID = 1L;
	public String content;
	public String created_at;
	public String data_type;
	public String is_share;
	public Map<String,String> other;
	public String time;
	public String title;
	public String updated_at;
	public String user_id;
	
	private Order order;
	public String user_name;
	public String user_image;
	public String up_down;
	public String up;
	public String down;
	/**
	 * Takes every field except user_name and user_image, which remain null until setModel fills
	 * them. id goes into the field inherited from Model.
	 */
	public TimerShafts(String content, String created_at, String data_type,
			String id, String is_share, Map<String, String> other, String time,
			String title, String updated_at, String user_id
			,String up_down,String up,String down,Order order
			) {
		// Calls the Model constructor before the fields are set, so any defaults it applies are
		// then overwritten here.
		super();
		this.content = content;
		this.created_at = created_at;
		this.data_type = data_type;
		this.id = id;
		this.is_share = is_share;
		this.other = other;
		this.time = time;
		this.title = title;
		this.updated_at = updated_at;
		this.user_id = user_id;
		
		this.up_down = up_down;
		this.up = up;
		this.down = down;
		this.order = order;
	}
	public TimerShafts() {
		super();
		this.content = null;
		this.created_at = null;
		this.data_type = null;
		this.id = null;
		this.is_share = null;
		this.other = null;
		this.time = null;
		this.title =null;
		this.updated_at = null;
		this.user_id = null;
		this.order=null;
		user_name=null;
		user_image=null;
		up_down=null;
		up=null;
		down=null;
	}
	
	
	@Override
	public void setModel(JSONObject jsonObject) throws JSONException {

		super.setModel(jsonObject);
		// Android's getString returns a JSON null as the text "null", and that text is treated as
		// no value. Numbers and booleans are stored as their text, for example "up": 3 becomes
		// "3".
		if(jsonObject.has("content")){
			if(jsonObject.getString("content")!=null&&!"null".equals(jsonObject.getString("content"))){
				this.content=jsonObject.getString("content");
			}else{
				this.content=null;
			}
		}
		if(jsonObject.has("created_at")){
			if(jsonObject.getString("created_at")!=null&&!"null".equals(jsonObject.getString("created_at"))){
				this.created_at=jsonObject.getString("created_at");
			}else{
				this.created_at=null;
			}
		}
		// data_type must be read before other, because the Invite check below uses it. If the
		// input has no data_type key, the value left over from an earlier call or constructor
		// decides the branch.
		if(jsonObject.has("data_type")){
			if(jsonObject.getString("data_type")!=null&&!"null".equals(jsonObject.getString("data_type"))){
				this.data_type=jsonObject.getString("data_type");
			}else{
				this.data_type=null;
			}
		}


		if(jsonObject.has("is_share")){
			if(jsonObject.getString("is_share")!=null&&!"null".equals(jsonObject.getString("is_share"))){
				this.is_share=jsonObject.getString("is_share");
			}else{
				this.is_share=null;
			}
		}
		if(jsonObject.has("other")){
			if(jsonObject.getString("other")!=null&&!"null".equals(jsonObject.getString("other"))){
				// equalsIgnoreCase returns false for a null data_type, so entries without a type
				// go through StringToMap. "invite" and "INVITE" both take the Invite branch.
				if("Invite".equalsIgnoreCase(data_type)){
					this.other=StringToMap_Invite(jsonObject.getString("other"));
				}else{
					// StringToMap expects a JSON object. An array here, or a non-Invite entry
					// whose other is an array, makes it throw JSONException out of setModel.
					this.other=StringToMap(jsonObject.getString("other"));
				}
			}else{
				this.other=null;
			}
		}
		if(jsonObject.has("time")){
			if(jsonObject.getString("time")!=null&&!"null".equals(jsonObject.getString("time"))){
				this.time=jsonObject.getString("time");
			}else{
				this.time=null;
			}
		}
		
		if(jsonObject.has("title")){
			if(jsonObject.getString("title")!=null&&!"null".equals(jsonObject.getString("title"))){
				this.title=jsonObject.getString("title");
			}else{
				this.title=null;
			}
		}
		
		if(jsonObject.has("updated_at")){
			if(jsonObject.getString("updated_at")!=null&&!"null".equals(jsonObject.getString("updated_at"))){
				this.updated_at=jsonObject.getString("updated_at");
			}else{
				this.updated_at=null;
			}
		}
		
		if(jsonObject.has("user_id")){
			if(jsonObject.getString("user_id")!=null&&!"null".equals(jsonObject.getString("user_id"))){
				this.user_id=jsonObject.getString("user_id");
			}else{
				this.user_id=null;
			}
		}
		
		if(jsonObject.has("user_name")){
			if(jsonObject.getString("user_name")!=null&&!"null".equals(jsonObject.getString("user_name"))){
				this.user_name=jsonObject.getString("user_name");
			}else{
				this.user_name=null;
			}
		}
		
		if(jsonObject.has("user_image")){
			if(jsonObject.getString("user_image")!=null&&!"null".equals(jsonObject.getString("user_image"))){
				this.user_image=jsonObject.getString("user_image");
			}else{
				this.user_image=null;
			}
		}
		
		if(jsonObject.has("up_down")){
			if(jsonObject.getString("up_down")!=null&&!"null".equals(jsonObject.getString("up_down"))){
				this.up_down=jsonObject.getString("up_down");
			}else{
				this.up_down=null;
			}
		}
		
		if(jsonObject.has("up")){
			if(jsonObject.getString("up")!=null&&!"null".equals(jsonObject.getString("up"))){
				this.up=jsonObject.getString("up");
			}else{
				this.up=null;
			}
		}
		
		if(jsonObject.has("down")){
			if(jsonObject.getString("down")!=null&&!"null".equals(jsonObject.getString("down"))){
				this.down=jsonObject.getString("down");
			}else{
				this.down=null;
			}
		}
		
		if(jsonObject.has("order")){
			if(jsonObject.getString("order")!=null&&!"null".equals(jsonObject.getString("order"))){
				// Always builds a fresh Order, unlike Task's customer, so no fields of a previous
				// order carry over.
				Order order=new Order();
				// getString gives the nested object as text, which is parsed again into a
				// JSONObject before Order reads it.
				order.setModel(new JSONObject((jsonObject.getString("order"))));
				this.order=order;
			}else{
				this.order=null;
			}
		}
		
	}
	
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	
	/**
	 * Copies each top-level key into a HashMap, using getString so values become text. A nested
	 * object becomes its JSON text, and {"a":1,"b":true} becomes {a="1", b="true"}. Throws
	 * JSONException if mapString is not a JSON object.
	 */
	public Map<String,String> StringToMap(String mapString) throws JSONException{
		JSONObject object=new JSONObject(mapString);
		Map<String,String> map=new HashMap<String, String>();
		Iterator iterator = object.keys();
		String key = null;
		String value = null;
		while (iterator.hasNext()) {
		       key = (String) iterator.next();
		       value = object.getString(key);
		       map.put(key, value);
		   }
		return map;
	}
	
	// joins the "name" of every invited entry with commas
	public Map<String,String> StringToMap_Invite(String mapString) throws JSONException{
		// Always returns a map with exactly one key, "name". For example,
		// [{"name":"Ann"},{"name":"Bo"}] gives {name="Ann,Bo"}, and an empty array gives
		// {name=""}. An element without "name", or one that is not an object, throws
		// JSONException.
		JSONArray object_array=new JSONArray(mapString);
		String key = "name";
		String value="";
		for(int i=0;i<object_array.length();i++){
			JSONObject object=object_array.getJSONObject(i);
			if(i!=0){
				value+=",";
			}
			value+=object.get("name");
		}
		
		Map<String,String> map=new HashMap<String, String>();
		map.put(key, value);
		
		return map;
	}
}
