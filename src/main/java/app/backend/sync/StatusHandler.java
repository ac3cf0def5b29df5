/*
 * Sends a status update for a correlation id and checks the backend's reply. buildStatusBody
 * assembles the request, and onResult validates the reply and reports the outcome through one
 * StatusListener.onStatusResult call. Failures are never sent back through reportFailure.
 */
package app.backend.sync;

import backend.BackendClient;
import callback.StatusListener;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import task.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusHandler extends BaseResponseHandler implements RequestTask {

    private final StatusListener listener;

    public StatusHandler(BackendClient backendClient, StatusListener statusListener) {
        super(backendClient);
        this.listener = statusListener;
    }

    @Override
    public void onResult(Result2 result) {
        ErrorInfo errorInfo = new ErrorInfo();
        try {
            JSONObject response = checkResponse(result);
            try {
                // The status object is optional; when it is present, a missing or unreadable code
                // or description turns an otherwise good reply into a CORE_ERROR for the listener.
                JSONObject status = response.optJSONObject("status");
                if (status != null) {
                    // the status fields are only read to validate the response
                    status.getInt("code");
                    status.getString("description");
                }
                StatusListener statusListener = this.listener;
                if (statusListener != null) {
                    statusListener.onStatusResult(errorInfo);
                }
            } catch (Exception e) {
                // errorInfo is overwritten here only to build the exception; the listener receives
                // it through the outer catch.
                errorInfo = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(errorInfo);
            }
        } catch (ConnectionException failure) {
            StatusListener statusListener2 = this.listener;
            if (statusListener2 != null) {
                statusListener2.onStatusResult(failure.getErrorInfo());
            }
        }
    }

    public JSONObject buildStatusBody(String mobileAppInstanceId, String correlationId, JSONObject status) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobileAppInstanceId", mobileAppInstanceId);
        body.put("correlationId", correlationId);
        // With org.json, a null status removes the key, so the body then carries only the two ids.
        body.put("status", status);
        return body;
    }
}
