/*
 * Immutable name and value strings, written by toJson as an object with name and value keys.
 */
package evvirex;

import org.json.JSONException;
import org.json.JSONObject;

public class NameValuePair {
    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }


    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builds a new JSONObject on every call.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject action = new JSONObject();
        action.put("name", this.name);
        action.put("value", this.value);
        return action;
    }

}
