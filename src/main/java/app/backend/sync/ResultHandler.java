/*
 * Turns a backend reply into a single FileListener.onResult call. The reply is only checked by
 * checkResponse and its content is never read, so the listener learns of success from a default
 * ErrorInfo and of failure from the mapped one.
 */
package app.backend.sync;

import backend.BackendClient;
import callback.FileListener;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import task.RequestTask;

public class ResultHandler extends BaseResponseHandler implements RequestTask {

    private String mobileAppInstanceId;
    private final FileListener listener;

    public ResultHandler(BackendClient backendClient, FileListener fileListener) {
        super(backendClient);
        this.listener = fileListener;
    }

    @Override
    public void onResult(Result2 result) {
        ErrorInfo errorInfo = new ErrorInfo();
        ConnectionException connectionException;
        try {
            checkResponse(result);
            try {
                FileListener fileListener = this.listener;
                if (fileListener != null) {
                    fileListener.onResult(errorInfo);
                }
            } catch (Exception e) {
                // An exception thrown by the listener's success call is mapped to CORE_ERROR,
                // reported back, and then delivered to the same listener.
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            }
        } catch (ConnectionException failure) {
            connectionException = failure;
            // Failures mapped to BACKEND_ERROR or BACKEND_REMOTE_ERROR skip reportFailure and go
            // only to the listener.
            if (connectionException.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
                reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
            }
            FileListener fileListener2 = this.listener;
            if (fileListener2 != null) {
                fileListener2.onResult(connectionException.getErrorInfo());
            }
        }
    }
}
