package CRM.Android.KASS.models.NEW;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents one configuration entry: key, value, type and sort strings that round-trip through
 * JSON via Model's toJSON and setModel. Both directions treat the four config_ fields alike,
 * skipping nulls on output and turning "null" text into null on input. The OrderStatus map is kept
 * alongside them but is part of neither JSON form.
 */
public class Config extends Model implements Serializable {


    private static final long serialVersionUID = 1L;
    public String config_key;
    public String config_value;
    public String config_type;
    public String config_sort;

    public Config() {
        config_key = null;
        config_value = null;
        config_sort = null;
        config_type = null;
        // Goes through the setter, so getOrderStatus returns null until a map is supplied.
        setOrderStatus(null);
    }



    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();

        // Keys are written only for non-null fields, so a Config with nothing set yields just the
        // parent's JSON.
        if (config_key != null) {
			json.put("config_key", config_key);
		}
        if (config_value != null) {
			json.put("config_value", config_value);
		}
        if (config_sort != null) {
            json.put("config_sort", config_sort);
        }
        if (config_type != null) {
            json.put("config_type", config_type);
        }
        return json;

    }

    @Override
    public void setModel(JSONObject json) throws JSONException {
        super.setModel(json);

        // A key missing from the input leaves its field as it was, and a value that reads as
        // "null" clears it.
        if (json.has("config_key")) {
            if (json.getString("config_key") != null && !"null".equals(json.getString("config_key")))
                config_key = json.getString("config_key");
            else {
                config_key=null;
            }
        }
        if (json.has("config_value")) {
            if (json.getString("config_value") != null && !"null".equals(json.getString("config_value")))
                config_value = json.getString("config_value");
            else {
                config_value=null;
            }
        }
        if (json.has("config_sort")) {
            if (json.getString("config_sort") != null && !"null".equals(json.getString("config_sort")))
                config_sort = json.getString("config_sort");
            else {
                config_sort=null;
            }
        }
        if (json.has("config_type")) {
            if (json.getString("config_type") != null && !"null".equals(json.getString("config_type")))
                config_type = json.getString("config_type");
            else {
                config_type=null;
            }
        }
        return;
    }

    public Map<Integer, String> getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(Map<Integer, String> orderStatus) {
        OrderStatus = orderStatus;
    }

    /**
     * Maps integer codes to strings. It is stored by reference as given, so later changes the
     * caller makes to the map show through here.
     */
    private Map<Integer, String> OrderStatus;


}
