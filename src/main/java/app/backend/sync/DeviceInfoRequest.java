/*
 * Builds the device registration body and handles the backend's reply to it. buildDeviceInfoJson
 * records the instance id on the object, and onResult reads it back when a CORE_ERROR must be
 * reported through reportFailure. The body should therefore be built before the result arrives, or
 * the report carries null. Failures from checkResponse and from the callback both end as
 * ConnectionException and go to callback.onError when a callback is set.
 */
package app.backend.sync;

import com.telmerex.mobile.sdk.connection.ConnectionException;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.types.OsType;

import backend.BackendClient;
import callback.DeviceInfoCallback;
import http2.Result2;
import http2.SdkUtils;
import app.telmerex.model.RfInterfaces;
import task.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoRequest extends BaseResponseHandler implements RequestTask {
    private final DeviceInfoCallback callback;
    /**
     * Written only by buildDeviceInfoJson and read by onResult when a core failure is reported.
     */
    private String instanceId;

    public DeviceInfoRequest(BackendClient client, DeviceInfoCallback callback) {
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
            // Only core errors go to reportFailure, including failures wrapped in the inner catch.
            // Other error types from checkResponse are passed to the callback without a report.
            if (e.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
                reportFailure(instanceId, result.getMessage(), e);
            }
            if (callback != null) {
                callback.onError(e.getErrorInfo());
            }
        }
    }

    /**
     * Null strings drop out of the body because org.json put removes a key given null. The three
     * enum fields are sent as getValue() only when they are neither null nor their default; for
     * example, osType NONE leaves no osType key, while any other OsType adds its value.
     */
    public JSONObject buildDeviceInfoJson(String instanceId,
                                          RfInterfaces supportedRFtechs,
                                          String pushId,
                                          BluenetProtocol pushType,
                                          String sdkVersion,
                                          String osVersion,
                                          String phoneVendor,
                                          String phoneModel,
                                          OsType osType,
                                          HeaderIcons securityCategory
    ) throws ConnectionException {
        this.instanceId = instanceId;

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mobileAppInstanceId", this.instanceId);
            if (supportedRFtechs != null) {
                jsonBody.put("supportedRfInterfaces", RfInterfaces.toJson(supportedRFtechs));
            }

            jsonBody.put("pushId", pushId);

            // Pass only if it differs from default value
            if (!(pushType == null || pushType == BluenetProtocol.NONE)) {
                jsonBody.put("pushType", pushType.getValue());
            }

            jsonBody.put("sdkVersion", sdkVersion);
            jsonBody.put("osVersion", osVersion);
            jsonBody.put("phoneVendor", phoneVendor);
            jsonBody.put("phoneModel", phoneModel);

            // Pass only if it differs from default value
            if (!(osType == null || osType == OsType.NONE)) {
                jsonBody.put("osType", osType.getValue());
            }

            // Pass only if it differs from default value
            if (!(securityCategory == null || securityCategory == HeaderIcons.UNKNOWN)) {
                jsonBody.put("securityCategory", securityCategory.getValue());
            }
        } catch (JSONException exc) {
            // JSONException is not declared here, so SdkUtils.wrapException converts it and the
            // result is thrown in its place.
            throw SdkUtils.wrapException(exc);
        }

        return jsonBody;
    }
}
