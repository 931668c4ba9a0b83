/*
 * Holds one catalog product as string fields and maps them to and from JSON: toJSON writes only
 * non-null fields, and setModel copies only the keys present, turning a "null" string into null.
 * The image value is itself JSON text, and setModel hands it to setUrlThumb, which pulls the
 * full-size and thumbnail urls out of it into url and thumb. ischecked and count are kept in
 * memory only and are never serialized.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends Model implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final String talbename = "products";

	public String brand_id, serial_number;
	public String category_id = null;
	public String category_name = null;
	public String created_at = null;
	public String desc = null;
	public String image;
	public String name;
	public String organization_id;
	public String part_number;
	public String price;
	public String updated_at;
	public String user_id;
	private String url, thumb;
	private boolean ischecked = false;
	/**
	 * count starts at 1 rather than 0 and is not part of the JSON form.
	 */
	private int count = 1;
	/**
	 * Nulls id, inherited from Model, along with the fields declared without an initializer, so
	 * every field toJSON can write starts out null and a new Product adds nothing beyond what
	 * Model writes.
	 */
	public Product()
	{
		id = null;
		image = null;
		name = null;
		organization_id = null;
		part_number = null;
		price = null;
		updated_at = null;
		user_id = null;
		brand_id = null;
		serial_number = null;
	}
	
	public boolean isIschecked()
	{
		return ischecked;
	}

	public void setIschecked(boolean ischecked)
	{
		this.ischecked = ischecked;
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();
		if (category_id != null) json.put("category_id", category_id);
		if (category_name != null) json.put("category_name", category_name);
		if (created_at != null) json.put("created_at", created_at);
		if (desc != null) json.put("desc", desc);
		if (image != null) json.put("image", image);
		if (name != null) json.put("name", name);
		if (organization_id != null) json.put("organization_id", organization_id);
		if (part_number != null) json.put("part_number", part_number);
		if (price != null) json.put("price", price);
		if (updated_at != null) json.put("updated_at", updated_at);
		if (user_id != null) json.put("user_id", user_id);
		if (brand_id != null) json.put("brand_id", brand_id);
		if (serial_number != null) json.put("serial_number", serial_number);
		return json;
	}

	@Override
	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);
		if (json.has("category_id")) if (json.getString("category_id") != null
				&& !"null".equals(json.getString("category_id"))) category_id = json.getString("category_id");
		else category_id = null;
		if (json.has("category_name")) if (json.getString("category_name") != null
				&& !"null".equals(json.getString("category_name"))) category_name = json.getString("category_name");
		else category_name = null;
		if (json.has("created_at")) if (json.getString("created_at") != null
				&& !"null".equals(json.getString("created_at"))) created_at = json.getString("created_at");
		else created_at = null;
		if (json.has("desc")) if (json.getString("desc") != null && !"null".equals(json.getString("desc")))
			desc = json.getString("desc");
		else desc = null;
		// When image is present, url and thumb are derived from it at once; when it is absent or
		// "null", url and thumb keep whatever they held before.
		if (json.has("image")) if (json.getString("image") != null && !"null".equals(json.getString("image")))
		{
			image = json.getString("image");
			setUrlThumb(image);
		}
		else image = null;
		if (json.has("name")) if (json.getString("name") != null && !"null".equals(json.getString("name")))
			name = json.getString("name");
		else name = null;
		if (json.has("organization_id")) if (json.getString("organization_id") != null
				&& !"null".equals(json.getString("organization_id"))) organization_id = json.getString("organization_id");
		else organization_id = null;
		if (json.has("part_number")) if (json.getString("part_number") != null
				&& !"null".equals(json.getString("part_number"))) part_number = json.getString("part_number");
		else part_number = null;
		if (json.has("price")) if (json.getString("price") != null && !"null".equals(json.getString("price")))
			price = json.getString("price");
		else price = null;
		if (json.has("updated_at")) if (json.getString("updated_at") != null
				&& !"null".equals(json.getString("updated_at"))) updated_at = json.getString("updated_at");
		else updated_at = null;
		if (json.has("user_id")) if (json.getString("user_id") != null
				&& !"null".equals(json.getString("user_id"))) user_id = json.getString("user_id");
		else user_id = null;
		if (json.has("brand_id")) if (json.getString("brand_id") != null
				&& !"null".equals(json.getString("brand_id"))) brand_id = json.getString("brand_id");
		else brand_id = null;
		if (json.has("serial_number")) if (json.getString("serial_number") != null
				&& !"null".equals(json.getString("serial_number"))) serial_number = json.getString("serial_number");
		else serial_number = null;
	}

	/**
	 * Expects JSON object text with a "url" string and a "thumb" object that has its own "url";
	 * for example {"url":"a.jpg","thumb":{"url":"t.jpg"}} gives url a.jpg and thumb t.jpg. A
	 * literal "null" in either one becomes null.
	 */
	public void setUrlThumb(String image)
	{
		JSONObject json = null;
		try
		{
			json = new JSONObject(image);
			url = json.getString("url");
			json = new JSONObject(json.getString("thumb"));
			thumb = json.getString("url");
			if (url != null && url.equals("null"))
			{
				url = null;
			}
			if (thumb != null && thumb.equals("null"))
			{
				thumb = null;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * @return the url
	 */
	public String getUrl()
	{
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
	/**
	 * @return the thumb
	 */
	public String getThumb()
	{
		return thumb;
	}
	/**
	 * @param thumb the thumb to set
	 */
	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}
	/**
	 * @return the count
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count)
	{
		this.count = count;
	}
}
