package callbacks;

import com.telmerex.mobile.sdk.F.l_2;
import com.telmerex.mobile.sdk.error.MessageSdkException;

import core.SdkClient;

import store.SeOperationStore;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The backend client's secure element operation store (its tenth constructor argument): the SDK
 * core's plugin applies the operations that the backend sends and answers their results.
 */
public class WalletCallback implements SeOperationStore {
    private final SdkClient provider;

    public WalletCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public JSONArray apply(JSONArray seOperations) throws l_2 {
        try {
            return new JSONArray(provider.sendPluginCommand(seOperations.toString()));
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        } catch (JSONException e) {
            throw new l_2(core.ErrorFactory.createErrorWithCause(com.telmerex.mobile.sdk.error.ResultCode.GENERAL_ERROR, "Invalid answer from the plugin", e));
        }
    }
}
