package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links a user to a group, with creation and update timestamps, and converts to and from JSON
 * through Model's toJSON and setModel. Among the models here, only this toJSON writes id itself.
 * setModel leaves reading id to the parent.
 */
public class GroupDetails extends Model  implements Serializable  {

    private static final long serialVersionUID = 1L;

    public String user_id;
    public String group_id;
    public String created_at;
    public String updated_at;

    public GroupDetails(){
        id = null;
        user_id = null;
        group_id = null;
        created_at = null;
        updated_at = null;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();

        // JSONObject.put replaces an existing key, so a non-null id here overrides any id the
        // parent already wrote.
        if (id != null) {
              json.put("id",id);
        }

        if (user_id != null) {
            json.put("user_id", user_id);
        }

        if (group_id != null) {
            json.put("group_id", group_id);
        }

        if (created_at != null) {
            json.put("created_at", created_at );
        }

        if (updated_at != null) {
            json.put( "updated_at", updated_at );
        }

        return json;

    }

    @Override
    public void setModel(JSONObject json) throws JSONException {
        super.setModel(json);
        // Absent keys keep their values, and "null" text clears a field.
        if (json.has("user_id")) {
            if (json.getString("user_id") != null && !"null".equals(json.getString("user_id")))
                user_id = json.getString("user_id");
            else {
                user_id=null;
            }
        }
        if (json.has("group_id")) {
            if (json.getString("group_id") != null && !"null".equals(json.getString("group_id")))
                group_id = json.getString("group_id");
            else {
                group_id=null;
            }
        }
        // Timestamps are kept as the text received; nothing here parses them into dates.
        if (json.has("created_at")) {
            if (json.getString("created_at") != null && !"null".equals(json.getString("created_at")))
                created_at = json.getString("created_at");
            else {
                created_at=null;
            }
        }
        if (json.has("updated_at")) {
            if (json.getString("updated_at") != null && !"null".equals(json.getString("updated_at")))
                updated_at = json.getString("updated_at");
            else {
                updated_at=null;
            }
        }
        return;
    }

}
