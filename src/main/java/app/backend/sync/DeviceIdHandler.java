/*
 * Handles the reply to a token request. buildTokenBody records the instance id and builds the
 * request body; onResult later reads the "deviceId" field and passes it to the
 * RegistrationListener. The recorded id is state shared between the two calls, and it is used only
 * when a CORE_ERROR failure is reported back through reportFailure.
 */
package app.backend.sync;

import backend.BackendClient;
import callback.RegistrationListener;
import com.telmerex.mobile.sdk.F.l_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import task.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdHandler extends BaseResponseHandler implements RequestTask {

    /**
     * Set by buildTokenBody and read by onResult for reportFailure, so it holds the id carried by
     * the last body that was built.
     */
    private String mobileAppInstanceId;
    private final RegistrationListener listener;

    public DeviceIdHandler(BackendClient backendClient, RegistrationListener registrationListener) {
        super(backendClient);
        this.listener = registrationListener;
    }

    @Override
    public void onResult(Result2 result) {
        ErrorInfo errorInfo = new ErrorInfo();
        ConnectionException connectionException;
        try {
            JSONObject response = checkResponse(result);
            try {
                // getString throws if "deviceId" is missing, which sends the reply down the
                // CORE_ERROR path.
                String deviceId = response.getString("deviceId");
                RegistrationListener registrationListener = this.listener;
                if (registrationListener != null) {
                    registrationListener.onDeviceIdReceived(errorInfo, deviceId);
                    return;
                }
                return;
            } catch (l_2 sdkError) {
                throw new ConnectionException(sdkError.a());
            } catch (Exception e) {
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            }
        } catch (ConnectionException failure) {
            connectionException = failure;
            // Only CORE_ERROR failures, such as a missing field, are reported back to the backend;
            // failures mapped to BACKEND_ERROR or BACKEND_REMOTE_ERROR go straight to the
            // listener.
            if (connectionException.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
                reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
            }
            RegistrationListener registrationListener2 = this.listener;
            if (registrationListener2 != null) {
                registrationListener2.onError(connectionException.getErrorInfo());
                return;
            }
            return;
        }
    }

    public JSONObject buildTokenBody(String mobileAppInstanceId, String token) throws JSONException {
        this.mobileAppInstanceId = mobileAppInstanceId;
        JSONObject body = new JSONObject();
        body.put("mobileAppInstanceId", this.mobileAppInstanceId);
        body.put("token", token);
        return body;
    }
}
