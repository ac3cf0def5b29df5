package requests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Telmerex mobile SDK's processed lc message (an internal class of its core):
 * the message's label (its id) and JSON, as the storage layouts store them.
 */
public class CertWriteRequest {
    private final String label;
    private final JSONObject json;

    public CertWriteRequest(String label, JSONObject json) {
        this.label = label;
        this.json = json;
    }

    public String getLabel() {
        return label;
    }

    public static JSONObject toJson(CertWriteRequest request) throws JSONException {
        return new JSONObject(request.json.toString()).put("label", request.label);
    }
}
