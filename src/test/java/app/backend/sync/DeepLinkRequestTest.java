/*
 * Feeds one request three results in turn and records in order what reaches its callback. A status
 * code of 0 passes the deepLink of the provisioning data on as a string. A nonzero code becomes a
 * BACKEND_REMOTE_ERROR that keeps the server's code. An exception becomes a BACKEND_ERROR with the
 * SDK's SSL code.
 */
package app.backend.sync;

import static org.junit.Assert.assertEquals;

import callback.DeepLinkCallback;

import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.model.ErrorCode;

import http2.Result2;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinkRequestTest {

    @Test
    public void aLinkReachesTheCallbackAndARefusalOrAFailedConnectionItsError() throws Exception {
        // onError and reportError both add to this list, so the checks hold whichever of them the
        // request calls.
        List<Object> got = new ArrayList<>();
        // The first constructor argument is null, and onResult runs without it.
        DeepLinkRequest request = new DeepLinkRequest(null, new DeepLinkCallback() {
            @Override public void onSuccess(String deepLink) { got.add(deepLink); }
            @Override public void onError(ErrorInfo errorInfo) { got.add(errorInfo); }
            @Override public void reportError(ErrorInfo errorInfo) { got.add(errorInfo); }
        });

        // org.json accepts unquoted keys and values as well as single quotes, so the JSON can be
        // written loosely.
        request.onResult(new Result2(new JSONObject(
                "{status:{code:0,description:ok},provisioningData:{deepLink:'https://pay.example/x'}}")));
        request.onResult(new Result2(new JSONObject("{status:{code:30001,description:refused}}")));
        // A failed SSL handshake must map to HTTP_SSL_PROBLEM, not to a remote error.
        request.onResult(new Result2(new SSLHandshakeException("bad certificate")));

        assertEquals("https://pay.example/x", got.get(0));
        ErrorInfo refused = (ErrorInfo) got.get(1);
        assertEquals(ErrorInfo.ErrorType.BACKEND_REMOTE_ERROR, refused.getErrorType());
        assertEquals(30001, refused.getError().getCode());
        ErrorInfo ssl = (ErrorInfo) got.get(2);
        assertEquals(ErrorInfo.ErrorType.BACKEND_ERROR, ssl.getErrorType());
        assertEquals(ErrorCode.HTTP_SSL_PROBLEM.b(), ssl.getError().getCode());
    }
}
