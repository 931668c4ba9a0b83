package CRM.Android.KASS.models.NEW;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a customer group as name, description, owner and flag strings plus a list of customer
 * ids, converted to and from JSON through Model's toJSON and setModel. On output, the id list
 * becomes a JSON array via ListToArray. On input, setModel reads only the scalar fields, so
 * customer_ids keeps whatever value it already had. talbename holds the string customer_group.
 */
public class CustomerGroup extends Model  implements Serializable  {

    private static final long serialVersionUID = 1L;
    public static final String talbename = "customer_group";


    public String name;
    public String description;
    public String dbId;
    public String userId;
    public String notNew;
    public String isModified;

    /**
     * Held by reference as passed to the constructor or setter, so the caller's list and this
     * group share the same elements.
     */
    private List<String> customer_ids;

    public CustomerGroup(){
        id = null;
        name = null;
        description = null;
        dbId = null;
        userId = null;
        notNew = null;
        isModified = null;
        customer_ids = null;
    }

    /**
     * dbId and userId are not set by this constructor and stay null.
     */
    public CustomerGroup(String _id, String _name, String _description,
                         String _notNew, String _isModified, List<String> customer_ids) {
        id = _id;
        name = _name;
        description = _description;
        notNew = _notNew;
        isModified = _isModified;
        this.customer_ids = customer_ids;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Null fields are omitted. For example, name "VIP" with customer_ids [a, b] adds
        // "name":"VIP" and "customer_ids":["a","b"] to the parent's JSON.
        JSONObject json = super.toJSON();

        if (name != null) {
            json.put("name", name);
        }
        if (description != null) {
            json.put("description", description);
        }
        if (dbId != null) {
            json.put("dbId", dbId);
        }
        if (userId != null) {
            json.put("userId", userId);
        }
        if (notNew != null) {
            json.put("notNew", notNew);
        }
        if (isModified != null) {
            json.put("isModified", isModified);
        }
        if (customer_ids != null) {
            json.put("customer_ids", ListToArray(customer_ids));
        }

        return json;

    }

    @Override
    public void setModel(JSONObject json) throws JSONException {
        super.setModel(json);

        // A present key overwrites its field, "null" text clears it, and an absent key keeps the
        // current value.
        if (json.has("name")) {
            if (json.getString("name") != null && !"null".equals(json.getString("name")))
                name = json.getString("name");
            else {
                name=null;
            }
        }
        if (json.has("description")) {
            if (json.getString("description") != null && !"null".equals(json.getString("description")))
                description = json.getString("description");
            else {
                description=null;
            }
        }
        if (json.has("dbId")) {
            if (json.getString("dbId") != null && !"null".equals(json.getString("dbId")))
                dbId = json.getString("dbId");
            else {
                dbId=null;
            }
        }
        if (json.has("userId")) {
            if (json.getString("userId") != null && !"null".equals(json.getString("userId")))
                userId = json.getString("userId");
            else {
                userId=null;
            }
        }
        if (json.has("notNew")) {
            if (json.getString("notNew") != null && !"null".equals(json.getString("notNew")))
                notNew = json.getString("notNew");
            else {
                notNew=null;
            }
        }
        if (json.has("isModified")) {
            if (json.getString("isModified") != null && !"null".equals(json.getString("isModified")))
                isModified = json.getString("isModified");
            else {
                isModified=null;
            }
        }

        return;
    }


    // Converts a List of Strings to a JSONArray
    private JSONArray ListToArray(List<String> customers){
        // Order is preserved, so the id at list index i ends up at array index i; an empty list
        // gives [].
        JSONArray array = new JSONArray();
        for(String id:customers){
            array.put(id);
        }
        return array;
    }

    // Converts a JSONArray to a List of Strings

    private List<String> ArrayToList(JSONArray array) throws JSONException {
        // Builds a new ArrayList in array order, so ["a","b"] becomes a two-element list [a, b].
        List<String> ids =new ArrayList<String>();
        for(int i=0;i<array.length();i++){
            ids.add(array.getString(i));
        }

        return ids;
    }


    public List<String> getCustomer_ids() {
        return customer_ids;
    }

    public void setCustomer_ids(List<String> customer_ids) {
        this.customer_ids = customer_ids;
    }
}
