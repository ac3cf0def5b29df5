/*
 * Builds a body carrying only the instance id and handles the backend's reply. buildRequestJson
 * stores the id so that onResult can pass it to reportFailure when a CORE_ERROR arrives. Other
 * errors go straight to callback.onError, which is skipped when the callback is null.
 */
package app.backend.sync;

import com.telmerex.mobile.sdk.connection.ConnectionException;
import com.telmerex.mobile.sdk.base.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendClient;
import callback.RegistrationListener;
import http2.Result2;
import http2.SdkUtils;
import task.RequestTask;

public class InstanceIdRequest extends BaseResponseHandler implements RequestTask {
    private final RegistrationListener callback;
    /**
     * Null until buildRequestJson runs; read only for failure reports.
     */
    private String instanceId;

    public InstanceIdRequest(BackendClient client, RegistrationListener callback) {
        super(client);
        this.callback = callback;
    }

    @Override
    public void onResult(Result2 result) {
        ErrorInfo errorCode = new ErrorInfo();
        try {
            checkResponse(result);
            try {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            } catch (Exception e) {
                // Failures inside the callback are reported as core errors
                throw new ConnectionException(SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e));
            }
        } catch (ConnectionException e) {
            // Core errors, including callback failures wrapped just above, are reported with the
            // stored id before the callback hears of them.
            if (e.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
                reportFailure(instanceId, result.getMessage(), e);
            }
            if (callback != null) {
                callback.onError(e.getErrorInfo());
            }
        }
    }

    /**
     * A null instanceId yields an empty object, since org.json put with null removes the key.
     */
    public JSONObject buildRequestJson(String instanceId) throws JSONException {
        this.instanceId = instanceId;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("mobileAppInstanceId", this.instanceId);

        return jsonBody;
    }
}
