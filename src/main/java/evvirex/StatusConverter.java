/*
 * Copies a status JSON into a new shape. processedLcMessageId becomes messageId, and the nested
 * status code and description are rebuilt into a fresh object.
 */
package evvirex;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatusConverter {

    public static JSONObject convert(JSONObject jsonStatus) throws JSONException {
        JSONObject output = new JSONObject();
        // msg id
        String msgId = jsonStatus.getString("processedLcMessageId");
        output.put("messageId", msgId);
        // status
        JSONObject status = jsonStatus.getJSONObject("status");
        // All four keys are required, and code must be numeric because it is read with getLong.
        long code = status.getLong("code");
        String desc = status.getString("description");
        JSONObject jsonstat = new JSONObject();
        jsonstat.put("code", code);
        jsonstat.put("description", desc);
        output.put("status", jsonstat);
        return output;
    }
}
