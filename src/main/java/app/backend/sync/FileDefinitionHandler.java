/*
 * Requests a file by its definition and reports the outcome. buildFileRequestBody records the
 * instance id and builds a body with the definition identifier and optional name-value parameters.
 * onResult only checks the reply before calling the FileListener and never reads the response
 * content. Success and failure both arrive through onFileAdded, told apart only by the ErrorInfo
 * passed.
 */
package app.backend.sync;

import backend.BackendClient;
import callback.FileListener;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import evvirex.FileDefinitionRef;
import evvirex.NameValuePair;
import task.RequestTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDefinitionHandler extends BaseResponseHandler implements RequestTask {

    /**
     * Recorded by buildFileRequestBody and read by onResult when a CORE_ERROR failure is reported
     * back.
     */
    private String mobileAppInstanceId;
    private final FileListener listener;

    public FileDefinitionHandler(BackendClient backendClient, FileListener fileListener) {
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
                    // On success the listener gets the default-constructed ErrorInfo. On failure the
                    // same callback gets the mapped error.
                    fileListener.onFileAdded(errorInfo);
                }
            } catch (Exception e) {
                // An exception thrown by onFileAdded itself is also caught here: it is mapped to
                // CORE_ERROR, reported back, and then delivered to the same listener.
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            }
        } catch (ConnectionException failure) {
            connectionException = failure;
            if (connectionException.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
                reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
            }
            FileListener fileListener2 = this.listener;
            if (fileListener2 != null) {
                fileListener2.onFileAdded(connectionException.getErrorInfo());
            }
        }
    }

    public JSONObject buildFileRequestBody(String mobileAppInstanceId, FileDefinitionRef fileDefinitionRef, List<NameValuePair> list) throws ConnectionException {
        this.mobileAppInstanceId = mobileAppInstanceId;
        JSONObject body = new JSONObject();
        try {
            body.put("mobileAppInstanceId", this.mobileAppInstanceId);
            body.put("fileDefinitionIdentifier", FileDefinitionRef.toJson(fileDefinitionRef));
            // The parameters key is left out entirely for a null or empty list; for example, two
            // pairs yield a two-element array in list order.
            if (list != null && list.size() > 0) {
                JSONArray parameters = new JSONArray();
                for (NameValuePair nameValuePair : list) {
                    parameters.put(nameValuePair.toJson());
                }
                body.put("parameters", parameters);
            }
            return body;
        } catch (JSONException e) {
            // A JSONException is rethrown as the ConnectionException built by
            // SdkUtils.wrapException, so callers handle a single exception type.
            throw SdkUtils.wrapException(e);
        }
    }
}
