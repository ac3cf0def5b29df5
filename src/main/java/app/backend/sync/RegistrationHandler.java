/*
 * Registers an app instance with the backend. buildRegistrationBody gathers app, push, supported
 * RF interface, confirmation, SDK and device details into the request. onResult reads the
 * "mobileAppInstanceId" the backend assigns and passes it to the RegistrationListener. The
 * received id is kept in a field, so later CORE_ERROR failures handled by this object are reported
 * under it. Failures go to onFailure with a true flag.
 */
package app.backend.sync;

import backend.BackendClient;
import callback.RegistrationListener;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.types.OsType;
import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import app.telmerex.model.RfInterfaces;
import task.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationHandler extends BaseResponseHandler implements RequestTask {

    /**
     * Assigned only on a successful reply, not by buildRegistrationBody, so a failure before any
     * success is reported with the value the field held then, which starts as null.
     */
    private String mobileAppInstanceId;
    private final RegistrationListener listener;

    public RegistrationHandler(BackendClient backendClient, RegistrationListener registrationListener) {
        super(backendClient);
        this.listener = registrationListener;
    }

    @Override
    public void onResult(Result2 result) {
        // This default-constructed ErrorInfo is what the listener receives alongside the id on success.
        ErrorInfo errorInfo = new ErrorInfo();
        ConnectionException connectionException;
        try {
            JSONObject response = checkResponse(result);
            try {
                // A missing "mobileAppInstanceId" throws here, and the reply is then handled as a
                // CORE_ERROR that is reported back under the previous id.
                String instanceId = response.getString("mobileAppInstanceId");
                this.mobileAppInstanceId = instanceId;
                RegistrationListener registrationListener = this.listener;
                if (registrationListener != null) {
                    registrationListener.onInstanceIdReceived(errorInfo, instanceId);
                    return;
                }
                return;
            } catch (Exception e) {
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            }
        } catch (ConnectionException failure) {
            connectionException = failure;
        }
        // Only CORE_ERROR failures are sent back through reportFailure; BACKEND_ERROR and
        // BACKEND_REMOTE_ERROR failures go straight to the listener.
        if (connectionException.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
            reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
        }
        RegistrationListener registrationListener2 = this.listener;
        if (registrationListener2 != null) {
            registrationListener2.onFailure(connectionException.getErrorInfo(), true);
        }
    }

    public JSONObject buildRegistrationBody(long mobileAppId, String pushId, BluenetProtocol pushType, String publicRegistrationId, RfInterfaces rfInterfaces, LcConfirmationMethod confirmationMethod, String sdkVersion, OsType osType, String osVersion, String phoneVendor, String phoneModel, HeaderIcons securityCategory) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobileAppId", mobileAppId);
        // The push fields are optional: pushId is left out when null and pushType when it is NONE,
        // so a device without push sends neither key.
        if (pushId != null) {
            body.put("pushId", pushId);
        }
        if (pushType != BluenetProtocol.NONE) {
            body.put("pushType", pushType.getValue());
        }
        body.put("publicRegistrationId", publicRegistrationId);
        body.put("supportedRfInterfaces", RfInterfaces.toJson(rfInterfaces));
        // Unlike the other enum-like arguments, confirmationMethod is stored as the object itself
        // rather than through getValue.
        body.put("confirmationMethod", confirmationMethod);
        body.put("sdkVersion", sdkVersion);
        body.put("osType", osType.getValue());
        body.put("osVersion", osVersion);
        body.put("phoneVendor", phoneVendor);
        body.put("phoneModel", phoneModel);
        body.put("securityCategory", securityCategory.getValue());
        return body;
    }
}
