/*
 * Shared base for the backend response handlers below. checkResponse turns a Result2 into either
 * the response JSONObject or a ConnectionException. reportFailure sends an error back through the
 * BackendClient. Subclasses call checkResponse first in onResult, and most of them call
 * reportFailure only for CORE_ERROR failures before notifying their listener.
 */
package app.backend.sync;

import backend.BackendClient;
import com.telmerex.mobile.sdk.F.m_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import app.telmerex.model.ResultStatus;

import org.json.JSONObject;

public abstract class BaseResponseHandler {

    final BackendClient transport;

    public BaseResponseHandler(BackendClient backendClient) {
        this.transport = backendClient;
    }

    protected void reportFailure(String mobileAppInstanceId, final String message, ConnectionException connectionException) {
        final ErrorInfo errorInfo = connectionException.getErrorInfo();
        try {
            // Reporting is best effort: any exception from the transport is swallowed, so the
            // caller still reaches its listener callback afterwards.
            this.transport.lastOperationResult(mobileAppInstanceId, message, ResultStatus.toJson(errorInfo.getError()));
        } catch (Exception unused) {
        }
    }

    protected JSONObject checkResponse(Result2 result) throws ConnectionException {
        ErrorInfo errorInfo;
        if (!result.hasValue()) {
            if (result.getException() != null) {
                // An m_2 exception supplies its own ErrorInfo through a(); any other exception is
                // mapped as a BACKEND_ERROR.
                errorInfo = result.getException() instanceof m_2 ? ((m_2) result.getException()).a() : SdkUtils.mapException(ErrorInfo.ErrorType.BACKEND_ERROR, result.getException());
            } else {
                // No value and no exception: fall back to a generic error so the caller always
                // gets an ConnectionException.
                errorInfo = new ErrorInfo(ErrorInfo.ErrorType.BACKEND_ERROR, new ResultStatus(com.telmerex.mobile.sdk.model.ErrorCode.GENERAL_ERROR.b(), ""));
            }
            throw new ConnectionException(errorInfo);
        }
        JSONObject response = (JSONObject) result.getValue();
        ResultStatus status = SdkUtils.parseStatus(response);
        // A response whose parsed status fails this check is not returned; it becomes a
        // BACKEND_REMOTE_ERROR that carries the parsed status.
        if (SdkUtils.isWithinTimeout(status)) {
            return response;
        }
        throw new ConnectionException(new ErrorInfo(ErrorInfo.ErrorType.BACKEND_REMOTE_ERROR, status));
    }
}
