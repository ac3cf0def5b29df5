/*
 * Holds a credential token, whether the wallet option is available, and an optional credential
 * link. It parses them from JSON, where the availability flag and the link sit inside a nested
 * "wallet" object.
 */
package app.telmerex.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class WalletCredentialInfo {
    private final String credentialToken;
    private final boolean available;
    private final String credentialLink;

    public WalletCredentialInfo(String credentialToken, boolean available, String credentialLink) {
        this.credentialToken = credentialToken;
        this.available = available;
        this.credentialLink = credentialLink;
    }

    public static WalletCredentialInfo fromJson(JSONObject jsonObject) throws JSONException {
        String credentialToken = jsonObject.getString("credentialToken");
        JSONObject wallet = jsonObject.getJSONObject("wallet");
        boolean available = wallet.getBoolean("available");
        // optString returns an empty string when the key is absent, so the link is never null
        // here, and toString can safely call isEmpty on it.
        String credentialLink = wallet.optString("credentialLink");
        return new WalletCredentialInfo(credentialToken, available, credentialLink);
    }

    public String getCredentialLink() {
        return credentialLink;
    }

    public String getCredentialToken() {
        return credentialToken;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public String toString() {

        // A non-empty link changes the wording; the output reports only that the link exists and
        // does not print the link itself.
        if (!credentialLink.isEmpty()) {
            return "WalletCredentialInfo with credential token " +
                    credentialToken +
                    ", wallet availability: " +
                    available +
                    " and the credential link is available";
        }

        return "WalletCredentialInfo with credential token " +
                credentialToken +
                " and wallet availability: " +
                available;
    }

}
