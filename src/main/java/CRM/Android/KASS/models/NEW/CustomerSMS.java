package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models one SMS to a customer: its body, send status, send time and two flags, all as strings
 * converted to and from JSON through Model's toJSON and setModel. setModel reads id itself after
 * the parent's pass, so a present id whose text is "null" ends up as Java null. talbename holds
 * the string customer_sms.
 */
public class CustomerSMS extends Model  implements Serializable  {

    private static final long serialVersionUID = -3872854791326208467L;


    public static final String talbename = "customer_sms";

    public String customer_id;
    public String body;
    public String sent_status;
    public String sent_time;
    public String notNew;
    public String isModified;

    /**
     * All fields start null, so toJSON leaves them out until they are set.
     */
    public CustomerSMS(){
        id = null;

        customer_id = null;
        body = null;
        sent_status = null;
        sent_time = null;
        notNew = null;
        isModified = null;
    }



    @Override
    public JSONObject toJSON() throws JSONException {
        // Only non-null fields are written. id is not written here, so whether it appears depends
        // on the parent's toJSON.
        JSONObject json = super.toJSON();


        if (customer_id != null) {
            json.put("customer_id", customer_id);
        }
        if (body != null) {
            json.put("body", body);
        }
        if (sent_status != null) {
            json.put("sent_status", sent_status);
        }
        if (sent_time != null) {
            json.put("sent_time", sent_time);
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
    	// Runs after super.setModel, so the id read here overrides whatever the parent assigned;
    	// "null" text clears it.
    	if (json.has("id")) {
              if (json.getString("id") != null && !"null".equals(json.getString("id")))
                id = json.getString("id");
            else {
                id=null;
            }
      }

        // Absent keys leave fields untouched. Passing a partial object such as {"sent_status":"1"}
        // updates only sent_status.
        if (json.has("customer_id")) {
            if (json.getString("customer_id") != null && !"null".equals(json.getString("customer_id")))
                customer_id = json.getString("customer_id");
            else {
                customer_id=null;
            }
        }
        if (json.has("body")) {
            if (json.getString("body") != null && !"null".equals(json.getString("body")))
                body = json.getString("body");
            else {
                body=null;
            }
        }
        if (json.has("sent_status")) {
            if (json.getString("sent_status") != null && !"null".equals(json.getString("sent_status")))
                sent_status = json.getString("sent_status");
            else {
                sent_status=null;
            }
        }
        if (json.has("sent_time")) {
            if (json.getString("sent_time") != null && !"null".equals(json.getString("sent_time")))
                sent_time = json.getString("sent_time");
            else {
                sent_time=null;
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
