/*
 * Holds one order record as mostly string fields and converts it to and from org.json objects on
 * top of Model's own toJSON and setModel, which each override calls first. setModel copies only
 * keys present in the input and turns a literal "null" string into null, while toJSON writes only
 * non-null fields, so the keys read and the keys written differ: customer and the name fields are
 * read but not written, and isModified, up, down and statusList are written but not read. The
 * customer field keeps nested JSON text that getCustomerName and getCustomerModel parse into a
 * Customer on demand. setUpModel and setDownModel fill the up and down user lists from JSON
 * arrays.
 */
package CRM.Android.KASS.models.NEW;

import CRM.Android.KASS.NEW.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends Model
{

	/**
	 * serial version Id
	 */
	private static final long serialVersionUID = 5100203564496226353L;

	public static final String talbename = "orders";
	public String            order_title = null,
			order_created = null,
			order_description = null,
			notNew = null,
			isModified = null,
			dbId, price, is_share, userId;
	/**
	 * customer holds the raw JSON text of the nested customer object, not a name or an id; remind
	 * is reached only through setRemind and getRemind.
	 */
	private String customer, remind;

	private List<UserInfo> up;
	private List<UserInfo> down;
	private String total = null;
	private String customer_name = null;
	public String customer_id = null;
	private String firstName = null;
	private String lastName = null;
	public String status = null;
	public List<String> statusList = null;
	public String order_status = null;
	public String deleted_at = null;
	private String tasks_count = null;
	private String notes_count = null;

	public Order()
	{
		setRemind(null);
	}

	@Override
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = super.toJSON();

		// Only non-null fields are added, so a field left null produces no key at all rather than
		// a JSON null.
		if (order_title != null) json.put("order_title", order_title);
		if (order_created != null) json.put("order_created", order_created);
		if (order_description != null) json.put("order_description", order_description);
		if (notNew != null) json.put("notNew", notNew);
		if (isModified != null) json.put("isModified", isModified);
		if (dbId != null) json.put("dbId", dbId);
		if (price != null) json.put("price", price);
		if (is_share != null) json.put("is_share", is_share);
		if (userId != null) json.put("userId", userId);
		if (customer_id != null) json.put("customer_id", customer_id);
		if (status != null) json.put("status", status);
		// statusList is written under the same "status" key as status and comes after it, so when
		// both are set the array replaces the single string; for example status "open" with
		// statusList ["a","b"] yields "status":["a","b"].
		if (statusList != null) json.put("status", ListToArray(statusList));
		// up and down are put as the List objects themselves, unlike statusList, which is first
		// converted to a JSONArray.
		if (up != null) json.put("up", up);
		if (down != null) json.put("down", down);
		if (order_status != null) json.put("order_status", order_status);
		if (deleted_at != null) json.put("deleted_at", deleted_at);
		if(getRemind() != null) json.put("remind", getRemind());
		return json;
	}

	@Override
	public void setModel(JSONObject json) throws JSONException
	{
		super.setModel(json);
		// Each key follows the same pattern because the else binds to the inner if: an absent key
		// leaves the field unchanged, a value whose string form is "null" sets it to null, and any
		// other value is stored as a string.
		if (json.has("order_title")) if (json.getString("order_title") != null
				&& !"null".equals(json.getString("order_title"))) order_title = json.getString("order_title");
		else order_title = null;
		if (json.has("order_created")) if (json.getString("order_created") != null
				&& !"null".equals(json.getString("order_created"))) order_created = json.getString("order_created");
		else order_created = null;
		if (json.has("order_description")) if (json.getString("order_description") != null
				&& !"null".equals(json.getString("order_description"))) order_description = json.getString("order_description");
		else order_description = null;
		if (json.has("notNew")) if (json.getString("notNew") != null && !"null".equals(json.getString("notNew")))
			notNew = json.getString("notNew");
		else notNew = null;
		if (json.has("dbId")) if (json.getString("dbId") != null && !"null".equals(json.getString("dbId")))
			dbId = json.getString("dbId");
		else dbId = null;
		if (json.has("price")) if (json.getString("price") != null && !"null".equals(json.getString("price")))
			price = json.getString("price");
		else price = null;
		if (json.has("is_share")) if (json.getString("is_share") != null
				&& !"null".equals(json.getString("is_share"))) is_share = json.getString("is_share");
		else is_share = null;
		if (json.has("userId")) if (json.getString("userId") != null && !"null".equals(json.getString("userId")))
			userId = json.getString("userId");
		else userId = null;
		if (json.has("customer")) if (json.getString("customer") != null
				&& !"null".equals(json.getString("customer"))) customer = json.getString("customer");
		else customer = null;
		// firstName differs from the other keys here: a "null" value stores an empty string
		// instead of null.
		if (json.has("firstName")) if (json.getString("firstName") != null
				&& !"null".equals(json.getString("firstName"))) firstName = json.getString("firstName");
		else firstName = "";
		if (json.has("lastName")) if (json.getString("lastName") != null
				&& !"null".equals(json.getString("lastName"))) lastName = json.getString("lastName");
		else lastName = null;
		if (json.has("customer_id")) if (json.getString("customer_id") != null
				&& !"null".equals(json.getString("customer_id"))) customer_id = json.getString("customer_id");
		else customer_id = null;
		// status uses the inverted test but ends the same way as the other keys; statusList is
		// never filled from JSON.
		if (json.has("status")) if (json.getString("status") == null || "null".equals(json.getString("status")))
		{
			status = null;
		}
		else
		{
			status = json.getString("status");
		}
		if (json.has("order_status")) if (json.getString("order_status") != null
				&& !"null".equals(json.getString("order_status"))) order_status = json.getString("order_status");
		else order_status = null;
		if (json.has("deleted_at")) if (json.getString("deleted_at") != null
				&& !"null".equals(json.getString("deleted_at"))) deleted_at = json.getString("deleted_at");
		else deleted_at = null;
		
		// remind goes through setRemind rather than direct assignment, matching the getRemind call
		// that toJSON uses.
		if (json.has("remind")) if (json.getString("remind") != null
				&& !"null".equals(json.getString("remind"))) setRemind(json.getString("remind"));
		else setRemind(null);
	}

	/**
	 * Parses the stored customer JSON into a fresh Customer and returns its fullName, caching the
	 * result in customer_name; when customer is null it stores and returns an empty string. It
	 * throws JSONException if customer is not JSON object text.
	 */
	public String getCustomerName() throws JSONException
	{
		Customer customer = new Customer();
		if (this.customer != null)
		{
			JSONObject json = new JSONObject(this.customer);
			Log.i("Order", "getCustomerName()-customer:" + json.toString());
			customer.setModel(json);
			customer_name = customer.fullName();
			Log.i("Order", "getCustomerName()-customerName:" + customer_name);
			return customer_name;
		}
		else return customer_name = "";
	}

	/**
	 * Unlike getCustomerName there is no null check, so customer must already hold JSON object
	 * text, as set by setModel or setCUstomer; each call builds a new Customer.
	 */
	public Customer getCustomerModel() throws JSONException
	{
		Customer customer = new Customer();
		customer.setModel(new JSONObject(this.customer));
		return customer;
	}

	/**
	 * Builds a new UserInfo list, one per array element, and replaces up only after the loop, so
	 * an element that is not a JSON object throws and leaves the previous list in place; an empty
	 * array yields an empty list, not null.
	 */
	public void setUpModel(JSONArray jsonA) throws JSONException
	{
		List<UserInfo> list = new ArrayList<UserInfo>();
		JSONObject json;
		for (int i = 0; i < jsonA.length(); i++)
		{
			UserInfo user = new UserInfo();
			json = jsonA.getJSONObject(i);
			user.setModel(json);
			list.add(user);
		}
		this.up = list;
	}

	/**
	 * Same steps as setUpModel, but the finished list replaces down.
	 */
	public void setDownModel(JSONArray jsonA) throws JSONException
	{
		List<UserInfo> list = new ArrayList<UserInfo>();
		JSONObject json;
		for (int i = 0; i < jsonA.length(); i++)
		{
			UserInfo user = new UserInfo();
			json = jsonA.getJSONObject(i);
			user.setModel(json);
			list.add(user);
		}
		this.down = list;
	}

	/**
	 * 将List &ltString&gt 转化为JSONArray
	 * 
	 * @param status
	 *            项目阶段的List
	 */
	private JSONArray ListToArray(List<String> status)
	{
		// Wraps the strings in a JSONArray in list order; toJSON uses it to write statusList.
		JSONArray array = new JSONArray(status);
		return array;

	}

	/**
	 * 将JSONArray解析为List&ltString&gt
	 * 
	 * @param array
	 * @return Status List
	 * @throws JSONException
	 */
	private List<String> ArrayToList(JSONArray array) throws JSONException
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++)
		{
			list.add(array.getString(i));
		}
		return list;

	}

	/**
	 * @return the customer
	 */
	public String getCustomer()
	{
		return customer;
	}

	/**
	 * @param customer
	 *            the customer to set
	 */
	public void setCUstomer(String customer)
	{
		this.customer = customer;
	}

	/**
	 * @return the up
	 */
	public List<UserInfo> getUp()
	{
		return up;
	}

	/**
	 * @param up
	 *            the up to set
	 */
	public void setUp(List<UserInfo> up)
	{
		this.up = up;
	}

	/**
	 * @return the down
	 */
	public List<UserInfo> getDown()
	{
		return down;
	}

	/**
	 * @param down
	 *            the down to set
	 */
	public void setDown(List<UserInfo> down)
	{
		this.down = down;
	}

	/**
	 * @return the firstname
	 */
	public String getFirstname()
	{
		return firstName;
	}

	/**
	 * @param firstname
	 *            the firstname to set
	 */
	public void setFirstname(String firstname)
	{
		this.firstName = firstname;
	}

	/**
	 * @return the lastname
	 */
	public String getLastname()
	{
		return lastName;
	}

	/**
	 * @param lastname
	 *            the lastname to set
	 */
	public void setLastname(String lastname)
	{
		this.lastName = lastname;
	}

	/**
	 * @return the tasks_count
	 */
	public String getTasks_count()
	{
		return tasks_count;
	}

	/**
	 * @param tasks_count
	 *            the tasks_count to set
	 */
	public void setTasks_count(String tasks_count)
	{
		this.tasks_count = tasks_count;
	}

	/**
	 * @return the notes_count
	 */
	public String getNotes_count()
	{
		return notes_count;
	}

	/**
	 * @param notes_count
	 *            the notes_count to set
	 */
	public void setNotes_count(String notes_count)
	{
		this.notes_count = notes_count;
	}

	/**
	 * @param remind the remind to set
	 */
	public void setRemind(String remind)
	{
		this.remind = remind;
	}

	/**
	 * @return the remind
	 */
	public String getRemind()
	{
		return remind;
	}

}
