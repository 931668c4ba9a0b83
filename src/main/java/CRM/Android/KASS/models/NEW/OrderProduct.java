/*
 * Represents one product line within an order, mapping the order and product ids plus price and
 * quantity to and from JSON after Model's own handling. setModel follows the same rule as the
 * other models (absent key kept, "null" cleared) and also turns the nested custom_product value
 * into a Product, while toJSON sends back only the ids, price and quantity. isChecked and state
 * are never serialized and live only in memory.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProduct extends Model implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final String talbename = "order_products";

	public boolean isChecked = false;
	private int state = 0;
	public String custom_product_id = null;
	public String order_id = null;
	public Product custom_product = null;
	public String price = null;
	public String quantity = null;

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();
		// id is inherited from Model and is added here only when non-null.
		if (id != null) json.put("id", id);
		if (custom_product_id != null) json.put("custom_product_id", custom_product_id);
		if (order_id != null) json.put("order_id", order_id);
		if (price != null) json.put("price", price);
		if (quantity != null) json.put("quantity", quantity);
		return json;
	}

	@Override
	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);
		if (json.has("custom_product_id")) if (json.getString("custom_product_id") != null
				&& !"null".equals(json.getString("custom_product_id"))) custom_product_id = json.getString("custom_product_id");
		else custom_product_id = null;
		if (json.has("order_id")) if (json.getString("order_id") != null
				&& !"null".equals(json.getString("order_id"))) order_id = json.getString("order_id");
		else order_id = null;
		// The nested custom_product value is taken in its string form and parsed again as a
		// JSONObject into a new Product, so it must be object text; a "null" value clears it, and
		// toJSON never writes it back.
		if (json.has("custom_product")) if (json.getString("custom_product") != null
				&& !"null".equals(json.getString("custom_product")))
		{
			Product product = new Product();
			product.setModel(new JSONObject(json.getString("custom_product")));
			custom_product = product;
		}
		else custom_product = null;
		if (json.has("price")) if (json.getString("price") != null && !"null".equals(json.getString("price")))
			price = json.getString("price");
		else price = null;
		if (json.has("quantity")) if (json.getString("quantity") != null
				&& !"null".equals(json.getString("quantity"))) quantity = json.getString("quantity");
		else quantity = null;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * @return the state
	 */
	public int getState()
	{
		return state;
	}

}
