/*
 * Holds a credential token and whether the connect option is available for it; both are parsed
 * from a JSON object, read through getters and never changed.
 */
package app.telmerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConnectCredentialInfo {
    private final String credentialToken;
    private final boolean available;

    public ConnectCredentialInfo(String credentialToken, boolean available) {
        this.credentialToken = credentialToken;
        this.available = available;
    }

    /**
     * Expects the token at the top level and the flag inside a nested "connect" object. A missing
     * key, a missing nested object or a wrong type makes org.json throw JSONException rather than
     * use a default.
     */
    public static ConnectCredentialInfo fromJson(JSONObject jsonObject) throws JSONException {
        String credentialToken = jsonObject.getString("credentialToken");
        boolean available = jsonObject.getJSONObject("connect").getBoolean("available");
        return new ConnectCredentialInfo(credentialToken, available);
    }

    public String getCredentialToken() {
        return credentialToken;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {
        return "ConnectCredentialInfo with credential token " +
                credentialToken +
                " connect availability: " +
                available;
    }

}
