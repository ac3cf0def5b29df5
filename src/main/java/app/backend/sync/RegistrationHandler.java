package app.backend.sync;

import backend.BackendClient;
import callback.RegistrationListener;
import com.telmerex.mobile.sdk.B.b_2;
import com.telmerex.mobile.sdk.B.m_2;
import com.telmerex.mobile.sdk.B.p_2;
import com.telmerex.mobile.sdk.F.n_2;
import com.telmerex.mobile.sdk.F.o_2;
import com.telmerex.mobile.sdk.connection.a_2;
import http2.Result2;
import http2.SdkUtils;
import app.telmerex.model.RfInterfaces;
import task.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the registration response and keeps the returned instance id for later failure reports.
 */
public class RegistrationHandler extends BaseResponseHandler implements RequestTask {

    private String mobileAppInstanceId;
    private final RegistrationListener listener;

    public RegistrationHandler(BackendClient backendClient, RegistrationListener registrationListener) {
        super(backendClient);
        this.listener = registrationListener;
    }

    @Override
    public void onComplete(Result2 result) {
        // This default-constructed n_2 is what the listener receives alongside the id on success.
        n_2 errorInfo = new n_2();
        a_2 connectionException;
        try {
            JSONObject response = checkResponse(result);
            try {
                String instanceId = response.getString("mobileAppInstanceId");
                // Stored before the listener call. If onInstanceIdReceived then throws, the
                // CORE_ERROR report below already carries the new id. If getString fails, the
                // field keeps its previous value, null on first use.
                this.mobileAppInstanceId = instanceId;
                RegistrationListener registrationListener = this.listener;
                if (registrationListener != null) {
                    registrationListener.onInstanceIdReceived(errorInfo, instanceId);
                    return;
                }
                return;
            } catch (Exception e) {
                n_2 mappedError = SdkUtils.mapException(n_2.a_2.CORE_ERROR, e);
                throw new a_2(mappedError);
            }
        } catch (a_2 failure) {
            connectionException = failure;
        }
        // Only CORE_ERROR, raised locally, is reported to the backend. Backend and transport
        // errors are not echoed back.
        if (connectionException.a().a() == n_2.a_2.CORE_ERROR) {
            reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
        }
        RegistrationListener registrationListener2 = this.listener;
        if (registrationListener2 != null) {
            // The second argument is always true on this path.
            registrationListener2.onFailure(connectionException.a(), true);
        }
    }

    /**
     * pushId is left out when null, and pushType when it is NONE. org.json also drops any other
     * key whose value is null, so a null string argument omits that field.
     */
    public JSONObject buildRegistrationBody(long mobileAppId, String pushId, p_2 pushType, String publicRegistrationId, RfInterfaces rfInterfaces, b_2 confirmationMethod, String sdkVersion, m_2 osType, String osVersion, String phoneVendor, String phoneModel, o_2 securityCategory) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobileAppId", mobileAppId);
        if (pushId != null) {
            body.put("pushId", pushId);
        }
        if (pushType != p_2.NONE) {
            body.put("pushType", pushType.b());
        }
        body.put("publicRegistrationId", publicRegistrationId);
        body.put("supportedRfInterfaces", RfInterfaces.toJson(rfInterfaces));
        body.put("confirmationMethod", confirmationMethod);
        body.put("sdkVersion", sdkVersion);
        body.put("osType", osType.b());
        body.put("osVersion", osVersion);
        body.put("phoneVendor", phoneVendor);
        body.put("phoneModel", phoneModel);
        body.put("securityCategory", securityCategory.b());
        return body;
    }
}
