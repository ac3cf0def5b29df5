/*
 * Sends a linking request body and turns the backend's answer into a deep link for the caller.
 * buildLinkingJson prepares the body, and onResult checks the result through checkResponse, reads
 * provisioningData.deepLink and passes it to onSuccess. Every failure, from checkResponse or from
 * parsing, reaches the callback as onError, and a null callback drops both outcomes.
 */
package app.backend.sync;

import com.telmerex.mobile.sdk.connection.ConnectionException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

import backend.BackendClient;
import callback.DeepLinkCallback;
import http2.Result2;
import http2.SdkUtils;
import task.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkRequest extends BaseResponseHandler implements RequestTask {
    private final DeepLinkCallback callback;

    public DeepLinkRequest(BackendClient client, DeepLinkCallback callback) {
        super(client);
        this.callback = callback;
    }

    @Override
    public void onResult(Result2 result) {
        try {
            JSONObject jsonData = checkResponse(result);
            try {
                // If the provisioningData or deepLink key is missing, org.json throws
                // JSONException, which the inner catch turns into a CORE_ERROR. An exception
                // thrown by onSuccess takes the same route, so onError can follow onSuccess for
                // one result.
                JSONObject provisioningData = jsonData.getJSONObject("provisioningData");
                String deepLink = provisioningData.getString("deepLink");
                if (callback != null) {
                    callback.onSuccess(deepLink);
                }
            } catch (Exception e) {
                // Parsing and callback failures are reported as core errors
                throw new ConnectionException(SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e));
            }
        } catch (ConnectionException e) {
            if (callback != null) {
                callback.onError(e.getErrorInfo());
            }
        }
    }

    /**
     * Stores nothing on the request. A null argument leaves its key out, since org.json put with a
     * null value removes the mapping.
     */
    public JSONObject buildLinkingJson(String mobileAppInstanceId, String linkingToken, String credentialToken) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("mobileAppInstanceId", mobileAppInstanceId);
        jsonBody.put("linkingToken", linkingToken);
        jsonBody.put("credentialToken", credentialToken);
        return jsonBody;
    }
}
