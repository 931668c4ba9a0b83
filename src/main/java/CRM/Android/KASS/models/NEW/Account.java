/*
 * Holds login and account data exchanged with the server as JSON, in both directions through
 * Model's toJSON and setModel overrides. toJSON writes the credentials as flat keys. toJSON_create
 * nests password and name under a user object beside account and device_token. setModel fills
 * fields from a server reply, including a nested UserInfo and a message, and stores the reply's
 * name in organizationInfo_name rather than in name.
 */
package CRM.Android.KASS.models.NEW;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends Model implements Serializable {


    private static final long serialVersionUID = 1L;
    public String message;
    public String account;
    public String password;
    public String device_token;
    public String name;
    public String type;
    public String token;
    /**
     * Filled only by setModel from the reply's user value; neither toJSON method writes it.
     */
    public UserInfo user;

    private String organizationInfo_name;

    public Account() {
        account = null;
        password = null;
        device_token = null;
        name = null;
        type=null;
        token=null;
        user = null;
        organizationInfo_name = null;
    }

    /**
     * Sets only the three credential fields; the others keep Java's default of null, the same as
     * with the no-arg constructor.
     */
    public Account(String _account,
                   String _password,
                   String _device) {
        account = _account;
        password = _password;
        device_token = _device;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Only non-null fields are added, so an unset field is left out rather than sent as null;
        // type, token and user are never written here.
        JSONObject json = super.toJSON();
        if (account != null) {
            json.put("account", account);
        }
        if (password != null) {
            json.put("password", password);
        }
        if (name != null) {
            json.put("name", name);
        }
        if (device_token != null) {
            json.put("device_token", device_token);
        }
        return json;

    }

    /**
     * Converts model Account to JSONObject
     *
     * @return JSONObject of this Account
     * @throws JSONException when one or more JSONObject key/value pair is invalid
     */
    public JSONObject toJSON_create() throws JSONException {
        JSONObject json = super.toJSON();

        JSONObject user = new JSONObject();
        if (password != null) {
            user.put("password", password);
        }
        if (name != null) {
            user.put("name", name);
        }
        if (account != null) {
            json.put("account", account);
        }

            // The user object is always attached, even when empty: with password and name both
            // null the output still carries "user":{}.
            json.put("user", user);


        if (device_token != null) {
            json.put("device_token", device_token);
        }

        return json;

    }

    @Override
    public void setModel(JSONObject json) throws JSONException {
        super.setModel(json);

        if (json.has("account")) {
            // Each field is read only when its key is present, so an absent key leaves the current
            // value alone. A present value whose text is "null" clears the field to Java null.
            if (json.getString("account") != null && !"null".equals(json.getString("account")))
                account = json.getString("account");
            else {
                account = null;
            }
        }
        if (json.has("password")) {
            if (json.getString("password") != null && !"null".equals(json.getString("password")))
                password = json.getString("password");
            else
                password = null;
        }
        if (json.has("device_token")) {
            if (json.getString("device_token") != null && !"null".equals(json.getString("device_token")))
                this.device_token = json.getString("device_token");
            else
                this.device_token = null;
        }
        if (json.has("type")) {
            if (json.getString("type") != null && !"null".equals(json.getString("type")))
                this.type = json.getString("type");
            else
                this.type = null;
        }
        if (json.has("token")) {
            if (json.getString("token") != null && !"null".equals(json.getString("token")))
                token = json.getString("token");
            else {
                token = null;
            }
        }
        // Nested user info
        if (json.has("user")) {
                    // The user value is read as text and parsed again into a JSONObject, and a
                    // fresh UserInfo replaces any earlier one.
                    if (json.getString("user") != null && !"null".equals(json.getString("user"))){
                        user = new UserInfo();
                        user.setModel(new JSONObject(json.getString("user")));
                    } else {
                        user = null;
                    }
            }
        if (json.has("message")) {
            if (json.getString("message") != null && !"null".equals(json.getString("message")))
                message = json.getString("message");
            else {
                message = null;
            }
        }

        // The reply's name lands in organizationInfo_name, so the public name field that toJSON
        // sends is not changed by setModel.
        if (json.has("name")) {
            if (json.getString("name") != null && !"null".equals(json.getString("name")))
                organizationInfo_name = json.getString("name");
            else {
                organizationInfo_name = null;
            }
        }
        return;
    }

    public String getOrganizationInfo_name() {
        return organizationInfo_name;
    }

    public void setOrganizationInfo_name(String organizationInfo_name) {
        this.organizationInfo_name = organizationInfo_name;
    }

}
