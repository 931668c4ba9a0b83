package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a deletion as the affected table name and the record's uuid, plus two flag strings,
 * serialized to and from JSON through Model's toJSON and setModel. Fields are written only when
 * non-null and read only when their key is present. talbename holds the string deleted_records.
 */
public class DeletedRecord extends Model  implements Serializable  {

    private static final long serialVersionUID = 1L;

    public static final String talbename = "deleted_records";

    public String table_name;
    public String uuid;
    public String notNew;
    public String isModified;

    public DeletedRecord(){
        id = null;
        table_name = null;
        uuid = null;
        notNew = null;
        isModified = null;
    }

    /**
     * notNew and isModified stay null, so toJSON leaves them out until they are assigned.
     */
    public DeletedRecord(String _id, String _table_name,
                         String _uuid
                         )
                        {
        id = _id;
        table_name = _table_name;
        uuid = _uuid;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // For example, table_name "customer_sms" and uuid "u1" with null flags add exactly those
        // two keys to the parent's JSON.
        JSONObject json = super.toJSON();

        if (table_name != null) {
            json.put("table_name", table_name);
        }
        if (uuid != null) {
            json.put("uuid", uuid);
        }
        if (notNew != null) {
            json.put("notNew", notNew);
        }
        if (isModified != null) {
            json.put("isModified", isModified);
        }
        return json;

    }

    @Override
    public void setModel(JSONObject json) throws JSONException {
        super.setModel(json);
    	// Re-reads id after the parent, so an id whose text is "null" is cleared here.
    	if (json.has("id")) {
              if (json.getString("id") != null && !"null".equals(json.getString("id")))
                id = json.getString("id");
            else {
                id=null;
            }
      }

        // Same pattern as id: a missing key keeps the field, and "null" text sets it to Java null.
        if (json.has("table_name")) {
            if (json.getString("table_name") != null && !"null".equals(json.getString("table_name")))
                table_name = json.getString("table_name");
            else {
                table_name=null;
            }
        }
        if (json.has("uuid")) {
            if (json.getString("uuid") != null && !"null".equals(json.getString("uuid")))
                uuid = json.getString("uuid");
            else {
                uuid=null;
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

}
