package app.backend.sync;

import backend.BackendClient;
import callback.FileListener;
import com.telmerex.mobile.sdk.F.n_2;
import com.telmerex.mobile.sdk.connection.a_2;
import http2.Result2;
import http2.SdkUtils;
import task.RequestTask;

/**
 * Same flow as the file-definition handler, but results go through onResult.
 */
public class ResultHandler extends BaseResponseHandler implements RequestTask {

    private String mobileAppInstanceId;
    private final FileListener listener;

    public ResultHandler(BackendClient backendClient, FileListener fileListener) {
        super(backendClient);
        this.listener = fileListener;
    }

    @Override
    public void onComplete(Result2 result) {
        n_2 errorInfo = new n_2();
        a_2 connectionException;
        try {
            // Only the status check matters; the parsed body is discarded.
            checkResponse(result);
            try {
                FileListener fileListener = this.listener;
                if (fileListener != null) {
                    fileListener.onResult(errorInfo);
                }
            } catch (Exception e) {
                n_2 mappedError = SdkUtils.mapException(n_2.a_2.CORE_ERROR, e);
                throw new a_2(mappedError);
            }
        } catch (a_2 failure) {
            connectionException = failure;
            // Only locally raised CORE_ERROR failures are reported to the backend.
            if (connectionException.a().a() == n_2.a_2.CORE_ERROR) {
                reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
            }
            FileListener fileListener2 = this.listener;
            if (fileListener2 != null) {
                fileListener2.onResult(connectionException.a());
            }
        }
    }
}
