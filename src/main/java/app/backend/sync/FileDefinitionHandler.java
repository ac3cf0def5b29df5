package app.backend.sync;

import backend.BackendClient;
import callback.FileListener;
import com.telmerex.mobile.sdk.F.n_2;
import com.telmerex.mobile.sdk.connection.a_2;
import http2.Result2;
import http2.SdkUtils;
import evvirex.FileDefinitionRef;
import evvirex.NameValuePair;
import task.RequestTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response to a file-definition request. Only the status is checked; the body is not
 * otherwise read.
 */
public class FileDefinitionHandler extends BaseResponseHandler implements RequestTask {

    private String mobileAppInstanceId;
    private final FileListener listener;

    public FileDefinitionHandler(BackendClient backendClient, FileListener fileListener) {
        super(backendClient);
        this.listener = fileListener;
    }

    @Override
    public void onComplete(Result2 result) {
        n_2 errorInfo = new n_2();
        a_2 connectionException;
        try {
            // Return value ignored: passing the status check is the whole success condition.
            checkResponse(result);
            try {
                FileListener fileListener = this.listener;
                if (fileListener != null) {
                    // On success the listener gets the default-constructed n_2. On failure the
                    // same callback gets the mapped error.
                    fileListener.onFileAdded(errorInfo);
                }
            } catch (Exception e) {
                // If onFileAdded itself throws, that exception is mapped to CORE_ERROR and
                // onFileAdded is called again with the error.
                n_2 mappedError = SdkUtils.mapException(n_2.a_2.CORE_ERROR, e);
                throw new a_2(mappedError);
            }
        } catch (a_2 failure) {
            connectionException = failure;
            if (connectionException.a().a() == n_2.a_2.CORE_ERROR) {
                reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
            }
            FileListener fileListener2 = this.listener;
            if (fileListener2 != null) {
                fileListener2.onFileAdded(connectionException.a());
            }
        }
    }

    public JSONObject buildFileRequestBody(String mobileAppInstanceId, FileDefinitionRef fileDefinitionRef, List<NameValuePair> list) throws a_2 {
        // Recorded for failure reports on this request's response.
        this.mobileAppInstanceId = mobileAppInstanceId;
        JSONObject body = new JSONObject();
        try {
            body.put("mobileAppInstanceId", this.mobileAppInstanceId);
            body.put("fileDefinitionIdentifier", FileDefinitionRef.toJson(fileDefinitionRef));
            // Null and empty lists both omit "parameters" entirely rather than sending an empty
            // array.
            if (list != null && list.size() > 0) {
                JSONArray parameters = new JSONArray();
                for (NameValuePair nameValuePair : list) {
                    parameters.put(nameValuePair.toJson());
                }
                body.put("parameters", parameters);
            }
            return body;
        } catch (JSONException e) {
            throw SdkUtils.wrapException(e);
        }
    }
}
