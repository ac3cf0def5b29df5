package requests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Telmerex mobile SDK's stored lc message (an internal class of its core):
 * the message's JSON as the SDK core hands it to the storage layouts, which
 * store what toJson gives.
 */
public class DataWriteRequest {
    private final JSONObject json;

    public DataWriteRequest(JSONObject json) {
        this.json = json;
    }

    public static JSONObject toJson(DataWriteRequest request) throws JSONException {
        return new JSONObject(request.json.toString());
    }
}
