/*
 * Holds one user's settings row as strings (alert times and switches, per-entity last sync stamps,
 * goal values and version markers) and converts it to and from org.json objects. toJSON extends
 * the Model base's output with only the non-null fields. setModel runs the base parsing first,
 * then overwrites only the fields whose keys appear in the input, mapping a JSON null or the text
 * "null" to Java null. Because absent keys leave fields untouched, setModel can merge a partial
 * object into an existing instance. The class is Serializable, so instances can also go through
 * Java serialization.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetting extends Model implements Serializable {
	/**
	 * Fixed serialization version; changing it makes instances serialized earlier unreadable by
	 * Java deserialization.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a String, including values that look like times, switches or numbers, so this
	 * class never parses or validates them and callers must convert them.
	 */
	public String user_id;
	public String birthday_alert_time;
	public String birthday_alert_schedule;
	public String birthday_alert_on;
	public String already_scheduled_birthday;
	public String last_sync_products;
	public String last_sync_customers;
	public String last_sync_tasks;
	public String last_sync_orders;
	public String last_sync_order_products;
	public String last_sync_notes;
	public String last_sync_customer_sms;
	public String last_sync_customer_group;
	public String last_sync;
	public String goal_customer;
	public String goal_friends;
	public String goal_total;
	public String goal_alert_time;
	public String goal_switch;
	public String goal_already_schedule;
	public String product_version;
	public String db_version;
	/**
	 * Constant with the value user_setting; it is spelled talbename, so any reference must use
	 * that exact spelling.
	 */
	public static final String talbename = "user_setting";

	/**
	 * Starts every field as null, so toJSON on a fresh instance adds nothing beyond what the Model
	 * base writes until fields are assigned.
	 */
	public UserSetting() {
		this.id = null;
		this.user_id = null;
		this.birthday_alert_time = null;
		this.birthday_alert_schedule = null;
		this.birthday_alert_on = null;
		this.already_scheduled_birthday = null;
		this.last_sync_products = null;
		this.last_sync_customers = null;
		this.last_sync_tasks = null;
		this.last_sync_orders = null;
		this.last_sync_order_products = null;
		this.last_sync_notes = null;
		this.last_sync_customer_sms = null;
		this.last_sync_customer_group = null;
		this.last_sync = null;
		this.goal_customer = null;
		this.goal_friends = null;
		this.goal_total = null;
		this.goal_alert_time = null;
		this.goal_switch = null;
		this.goal_already_schedule = null;
		this.product_version = null;
		this.product_version = null;

	}

	/**
	 * Arguments run in declaration order from id through last_sync, then product_version and
	 * db_version. The goal fields are not parameters, so they keep Java's default null until
	 * assigned directly or read by setModel.
	 */
	public UserSetting(String _id, String _user_id,
			String _birthday_alert_time, String _birthday_alert_schedule,
			String _birthday_alert_on, String _already_scheduled_birthday,
			String _last_sync_products, String _last_sync_customers,
			String _last_sync_tasks, String _last_sync_orders,
			String _last_sync_order_products, String _last_sync_notes,
			String _last_sync_customer_sms, String _last_sync_customer_group,
			String _last_sync,
		
			String _product_version, String _db_version

	) {
		// id is declared in the Model base and is assigned here alongside this class's own fields.
		this.id = _id;
		this.user_id = _user_id;
		this.birthday_alert_time = _birthday_alert_time;
		this.birthday_alert_schedule = _birthday_alert_schedule;
		this.birthday_alert_on = _birthday_alert_on;
		this.already_scheduled_birthday = _already_scheduled_birthday;
		this.last_sync_products = _last_sync_products;
		this.last_sync_customers = _last_sync_customers;
		this.last_sync_tasks = _last_sync_tasks;
		this.last_sync_orders = _last_sync_orders;
		this.last_sync_order_products = _last_sync_order_products;
		this.last_sync_notes = _last_sync_notes;
		this.last_sync_customer_sms = _last_sync_customer_sms;
		this.last_sync_customer_group = _last_sync_customer_group;
		this.last_sync = _last_sync;
		this.product_version = _product_version;
		this.db_version = _db_version;

	}

	/**
	 * Adds each non-null field under a key equal to its field name; a null field is left out
	 * rather than written as JSON null. Example: with only user_id "7" and db_version "3" set, the
	 * result is the base object plus {"user_id":"7","db_version":"3"}.
	 */
	@Override
	public JSONObject toJSON() throws JSONException {
		// The base's object is extended in place and returned, so a key written here with the same
		// name as a base key would replace the base's value.
		JSONObject json = super.toJSON();

		if (this.user_id != null) {
			json.put("user_id", this.user_id);
		}
		if (this.birthday_alert_time != null) {
			json.put("birthday_alert_time", this.birthday_alert_time);
		}
		if (this.birthday_alert_schedule != null) {
			json.put("birthday_alert_schedule", this.birthday_alert_schedule);
		}
		if (this.birthday_alert_on != null) {
			json.put("birthday_alert_on", this.birthday_alert_on);
		}
		if (this.already_scheduled_birthday != null) {
			json.put("already_scheduled_birthday",
					this.already_scheduled_birthday);
		}
		if (this.last_sync_products != null) {
			json.put("last_sync_products", this.last_sync_products);
		}
		if (this.last_sync_customers != null) {
			json.put("last_sync_customers", this.last_sync_customers);
		}

		if (this.last_sync_tasks != null) {
			json.put("last_sync_tasks", this.last_sync_tasks);
		}
		if (this.last_sync_orders != null) {
			json.put("last_sync_orders", this.last_sync_orders);
		}

		if (this.last_sync_order_products != null) {
			json.put("last_sync_order_products", this.last_sync_order_products);
		}
		if (this.last_sync_notes != null) {
			json.put("last_sync_notes", this.last_sync_notes);
		}

		if (this.last_sync_customer_sms != null) {
			json.put("last_sync_customer_sms", this.last_sync_customer_sms);
		}
		if (this.last_sync_customer_group != null) {
			json.put("last_sync_customer_group", this.last_sync_customer_group);
		}
		if (this.last_sync != null) {
			json.put("last_sync", this.last_sync);
		}
		if (this.goal_customer != null) {
			json.put("goal_customer", this.goal_customer);
		}
		if (this.goal_friends != null) {
			json.put("goal_friends", this.goal_friends);
		}
		if (this.goal_total != null) {
			json.put("goal_total", this.goal_total);
		}
		if (this.goal_alert_time != null) {
			json.put("goal_alert_time", this.goal_alert_time);
		}
		if (this.goal_switch != null) {
			json.put("goal_switch", this.goal_switch);
		}
		if (this.goal_already_schedule != null) {
			json.put("goal_already_schedule", this.goal_already_schedule);
		}
		if (this.product_version != null) {
			json.put("product_version", this.product_version);
		}
		if (this.db_version != null) {
			json.put("db_version", this.db_version);
		}
		return json;
	}

	/**
	 * Base fields are read first through super.setModel. Each known key is then handled only if
	 * present, so a partial object updates only the fields it names. With Android's org.json,
	 * getString turns non-string values into text: a number 5 becomes "5", and a JSON null becomes
	 * "null", which the comparison maps back to Java null.
	 */
	@Override
	public void setModel(JSONObject json) throws JSONException {
		super.setModel(json);
		// Example: {"user_id":null} sets user_id to null, {"user_id":"12"} sets "12", and {}
		// leaves the current user_id unchanged.
		if (json.has("user_id")) {
			if (json.getString("user_id") != null
					&& !"null".equals(json.getString("user_id"))) {
				this.user_id = json.getString("user_id");
			} else {
				this.user_id = null;
			}
		}
		if (json.has("birthday_alert_time")) {
			if (json.getString("birthday_alert_time") != null
					&& !"null".equals(json.getString("birthday_alert_time"))) {
				this.birthday_alert_time = json
						.getString("birthday_alert_time");
			} else {
				this.birthday_alert_time = null;
			}
		}
		if (json.has("birthday_alert_schedule")) {
			if (json.getString("birthday_alert_schedule") != null
					&& !"null".equals(json.getString("birthday_alert_schedule"))) {
				this.birthday_alert_schedule = json
						.getString("birthday_alert_schedule");
			} else {
				this.birthday_alert_schedule = null;
			}
		}
		if (json.has("birthday_alert_on")) {
			if (json.getString("birthday_alert_on") != null
					&& !"null".equals(json.getString("birthday_alert_on"))) {
				this.birthday_alert_on = json.getString("birthday_alert_on");
			} else {
				this.birthday_alert_on = null;
			}
		}

		// A server value that is literally the string "null" cannot be told apart from JSON null;
		// both clear the field.
		if (json.has("already_scheduled_birthday")) {
			if (json.getString("already_scheduled_birthday") != null
					&& !"null".equals(json.getString("already_scheduled_birthday"))) {
				this.already_scheduled_birthday = json
						.getString("already_scheduled_birthday");
			} else {
				this.already_scheduled_birthday = null;
			}
		}
		if (json.has("last_sync_products")) {
			if (json.getString("last_sync_products") != null
					&& !"null".equals(json.getString("last_sync_products"))) {
				this.last_sync_products = json.getString("last_sync_products");
			} else {
				this.last_sync_products = null;
			}
		}

		if (json.has("last_sync_customers")) {
			if (json.getString("last_sync_customers") != null
					&& !"null".equals(json.getString("last_sync_customers"))) {
				this.last_sync_customers = json.getString("last_sync_customers");
			} else {
				this.last_sync_customers = null;
			}
		}

		if (json.has("last_sync_tasks")) {
			if (json.getString("last_sync_tasks") != null
					&& !"null".equals(json.getString("last_sync_tasks"))) {
				this.last_sync_tasks = json.getString("last_sync_tasks");
			} else {
				this.last_sync_tasks = null;
			}
		}

		if (json.has("last_sync_orders")) {
			if (json.getString("last_sync_orders") != null
					&& !"null".equals(json.getString("last_sync_orders"))) {
				this.last_sync_orders = json.getString("last_sync_orders");
			} else {
				this.last_sync_orders = null;
			}
		}

		if (json.has("last_sync_order_products")) {
			if (json.getString("last_sync_order_products") != null
					&& !"null".equals(json.getString("last_sync_order_products"))) {
				this.last_sync_order_products = json
						.getString("last_sync_order_products");
			} else {
				this.last_sync_order_products = null;
			}
		}

		if (json.has("last_sync_notes")) {
			if (json.getString("last_sync_notes") != null
					&& !"null".equals(json.getString("last_sync_notes"))) {
				this.last_sync_notes = json.getString("last_sync_notes");
			} else {
				this.last_sync_notes = null;
			}
		}

		if (json.has("last_sync_customer_sms")) {
			if (json.getString("last_sync_customer_sms") != null
					&& !"null".equals(json.getString("last_sync_customer_sms"))) {
				this.last_sync_customer_sms = json
						.getString("last_sync_customer_sms");
			} else {
				this.last_sync_customer_sms = null;
			}
		}

		if (json.has("last_sync_customer_group")) {
			if (json.getString("last_sync_customer_group") != null
					&& !"null".equals(json.getString("last_sync_customer_group"))) {
				this.last_sync_customer_group = json
						.getString("last_sync_customer_group");
			} else {
				this.last_sync_customer_group = null;
			}
		}

		// last_sync is read independently of the per-entity stamps, so an input carrying only
		// last_sync_orders leaves last_sync as it was.
		if (json.has("last_sync")) {
			if (json.getString("last_sync") != null
					&& !"null".equals(json.getString("last_sync"))) {
				this.last_sync = json.getString("last_sync");
			} else {
				this.last_sync = null;
			}
		}

		// The goal fields are filled only here or by direct assignment, because the full
		// constructor takes no goal arguments.
		if (json.has("goal_customer")) {
			if (json.getString("goal_customer") != null
					&& !"null".equals(json.getString("goal_customer"))) {
				this.goal_customer = json.getString("goal_customer");
			} else {
				this.goal_customer = null;
			}
		}

		if (json.has("goal_friends")) {
			if (json.getString("goal_friends") != null
					&& !"null".equals(json.getString("goal_friends"))) {
				this.goal_friends = json.getString("goal_friends");
			} else {
				this.goal_friends = null;
			}
		}

		if (json.has("goal_total")) {
			if (json.getString("goal_total") != null
					&& !"null".equals(json.getString("goal_total"))) {
				this.goal_total = json.getString("goal_total");
			} else {
				this.goal_total = null;
			}
		}

		if (json.has("goal_alert_time")) {
			if (json.getString("goal_alert_time") != null
					&& !"null".equals(json.getString("goal_alert_time"))) {
				this.goal_alert_time = json.getString("goal_alert_time");
			} else {
				this.goal_alert_time = null;
			}
		}

		if (json.has("goal_switch")) {
			if (json.getString("goal_switch") != null
					&& !"null".equals(json.getString("goal_switch"))) {
				this.goal_switch = json.getString("goal_switch");
			} else {
				this.goal_switch = null;
			}
		}

		if (json.has("goal_already_schedule")) {
			if (json.getString("goal_already_schedule") != null
					&& !"null".equals(json.getString("goal_already_schedule"))) {
				this.goal_already_schedule = json
						.getString("goal_already_schedule");
			} else {
				this.goal_already_schedule = null;
			}
		}

		if (json.has("product_version")) {
			if (json.getString("product_version") != null
					&& !"null".equals(json.getString("product_version"))) {
				this.product_version = json.getString("product_version");
			} else {
				this.product_version = null;
			}
		}

		// An input without db_version keeps whatever value the instance already held, for example
		// one passed to the constructor.
		if (json.has("db_version")) {
			if (json.getString("db_version") != null
					&& !"null".equals(json.getString("db_version"))) {
				this.db_version = json.getString("db_version");
			} else {
				this.db_version = null;
			}
		}

	}
}
