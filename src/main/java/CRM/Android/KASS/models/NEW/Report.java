/*
 * Holds one row of report data, with every value kept as a string, and maps it to and from JSON
 * after Model's own fields. toJSON adds only non-null fields, so a new Report contributes nothing
 * beyond Model's output. setModel copies only the keys that are present: an absent key keeps the
 * current value, a value whose string form is "null" clears the field, and any other value is
 * stored as text.
 */
package CRM.Android.KASS.models.NEW;

import org.json.JSONException;
import org.json.JSONObject;

public class Report extends Model
{

	public String count = null;
	public String user_name = null;
	public String user_id = null;
	public String name = null;
	public String custom_product_id = null;
	public String price = null;
	public String quantity = null;

	/**
	 * date and task_progress are copied like the other fields; nothing here parses them or checks
	 * their format.
	 */
	public String date = null;
	public String task_progress = null;

	public Report()
	{

	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject jsonObject = super.toJSON();
		if (count != null) jsonObject.put("count", count);
		if (user_name != null) jsonObject.put("user_name", user_name);
		if (user_id != null) jsonObject.put("user_id", user_id);
		if (custom_product_id != null) jsonObject.put("custom_product_id", custom_product_id);
		if (price != null) jsonObject.put("price", price);
		if (quantity != null) jsonObject.put("quantity", quantity);
		if (name != null) jsonObject.put("name", name);
		if (date != null) jsonObject.put("date", date);
		if (task_progress != null) jsonObject.put("task_progress", task_progress);
		return jsonObject;
	}

	@Override
	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);
		// The else binds to the inner if, which is why a missing key leaves a field untouched
		// instead of clearing it.
		if (json.has("count")) if (json.getString("count") != null && !"null".equals(json.getString("count")))
			count = json.getString("count");
		else count = null;
		if (json.has("user_name")) if (json.getString("user_name") != null
				&& !"null".equals(json.getString("user_name"))) user_name = json.getString("user_name");
		else user_name = null;
		if (json.has("user_id")) if (json.getString("user_id") != null && !"null".equals(json.getString("user_id")))
			user_id = json.getString("user_id");
		else user_id = null;
		if (json.has("custom_product_id")) if (json.getString("custom_product_id") != null
				&& !"null".equals(json.getString("custom_product_id"))) custom_product_id = json.getString("custom_product_id");
		else custom_product_id = null;
		if (json.has("price")) if (json.getString("price") != null && !"null".equals(json.getString("price")))
			price = json.getString("price");
		else price = null;
		if (json.has("quantity")) if (json.getString("quantity") != null
				&& !"null".equals(json.getString("quantity"))) quantity = json.getString("quantity");
		else quantity = null;
		if (json.has("name")) if (json.getString("name") != null && !"null".equals(json.getString("name")))
			name = json.getString("name");
		else name = null;
		if (json.has("date")) if (json.getString("date") != null && !"null".equals(json.getString("date")))
			date = json.getString("date");
		else date = null;
		if (json.has("task_progress")) if (json.getString("task_progress") != null
				&& !"null".equals(json.getString("task_progress"))) task_progress = json.getString("task_progress");
		else task_progress = null;

	}

}
