/*
 * Holds a numeric result code with a text description, defaulting to code 0 with "OK". It converts
 * to and from a JSON object with "code" and "description" keys.
 */
package app.telmerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultStatus {
    private int code;
    private String description;

    public ResultStatus() {
        this.code = 0;
        this.description = "OK";
    }

    public ResultStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Both keys are required; a missing key or a non-integer code makes org.json throw
     * JSONException.
     */
    public ResultStatus(JSONObject jsonObject) throws JSONException {
        this.code = jsonObject.getInt("code");
        this.description = jsonObject.getString("description");
    }

    public static JSONObject toJson(ResultStatus i) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("code", i.code);
        jo.put("description", i.description);
        return jo;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "code: " + code + ", description: " + description;
    }
}
