package callbacks;

import com.telmerex.mobile.sdk.F.l_2;
import com.telmerex.mobile.sdk.error.MessageSdkException;

import core.SdkClient;

import store.SeOperationStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend client's secure element operation store (its tenth constructor argument): the SDK
 * core's plugin applies each operation that the backend sends (one JSON command, as the plugin's
 * OperationHandler takes it) and answers its result, in the same order.
 */
public class WalletCallback implements SeOperationStore {
    private final SdkClient provider;

    public WalletCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public JSONArray apply(JSONArray seOperations) throws l_2 {
        try {
            JSONArray results = new JSONArray();
            for (int i = 0; i < seOperations.length(); i++) {
                results.put(new JSONObject(provider.sendPluginCommand(seOperations.getJSONObject(i).toString())));
            }
            return results;
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        } catch (JSONException e) {
            throw new l_2(core.ErrorFactory.createErrorWithCause(com.telmerex.mobile.sdk.error.ResultCode.GENERAL_ERROR, "Invalid SE operation or plugin answer", e));
        }
    }
}
