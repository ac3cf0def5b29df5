/*
 * Handles the backend reply that carries credentials. onResult validates the response with
 * checkResponse, parses a wallet credential and a connect credential from the same JSON object,
 * and hands both to the ActivationListener. buildCredentialBody produces the request body from the
 * instance id and the credential token. Every failure, whether from the transport, the remote
 * status or parsing, ends in a single onError call.
 */
package app.backend.sync;

import backend.BackendClient;
import callback.ActivationListener;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.WalletCredentialInfo;
import task.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CredentialHandler extends BaseResponseHandler implements RequestTask {

    private final ActivationListener listener;

    public CredentialHandler(BackendClient backendClient, ActivationListener activationListener) {
        super(backendClient);
        this.listener = activationListener;
    }

    @Override
    public void onResult(Result2 result) {
        ConnectionException connectionException;
        try {
            JSONObject response = checkResponse(result);
            try {
                // Both parsers read the same response object; if either one throws, the exception
                // is mapped to CORE_ERROR and reported through onError instead of onActivated.
                WalletCredentialInfo forWallet = WalletCredentialInfo.fromJson(response);
                ConnectCredentialInfo forConnect = ConnectCredentialInfo.fromJson(response);
                ActivationListener activationListener = this.listener;
                if (activationListener != null) {
                    activationListener.onActivated(forWallet, forConnect);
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
        // Failures are not sent back through reportFailure here, and with a null listener the
        // error is dropped.
        ActivationListener activationListener2 = this.listener;
        if (activationListener2 != null) {
            activationListener2.onError(connectionException.getErrorInfo());
        }
    }

    public JSONObject buildCredentialBody(String mobileAppInstanceId, String credentialToken) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobileAppInstanceId", mobileAppInstanceId);
        body.put("credentialToken", credentialToken);
        return body;
    }
}
