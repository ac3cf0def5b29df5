package callbacks;

import com.telmerex.mobile.sdk.F.l_2;
import com.telmerex.mobile.sdk.error.MessageSdkException;

import core.SdkClient;

import store.LcMessageStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The backend client's LC message store (its last constructor argument), over the SDK core's LC
 * messages: a sync round marks the waiting messages pending and sends them with the processed
 * ones; once the backend has taken them, both are removed and the messages it sends are processed.
 */
public class DeviceInfoCallback implements LcMessageStore {
    private final SdkClient provider;

    public DeviceInfoCallback(SdkClient provider) {
        this.provider = provider;
    }

    @Override
    public void store(JSONObject message) throws l_2 {
        try {
            provider.applyJson(message);
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        }
    }

    @Override
    public JSONArray loadPending() throws l_2 {
        try {
            return provider.readHistory();
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        }
    }

    @Override
    public JSONArray loadProcessed() throws l_2 {
        try {
            return provider.getJsonStatus();
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        }
    }

    @Override
    public void flush() throws l_2 {
        try {
            provider.sync();
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        }
    }

    @Override
    public boolean hasPending() {
        return provider.hasPending();
    }

    @Override
    public boolean hasProcessed() {
        return provider.isRunning();
    }

    @Override
    public void reset() throws l_2 {
        try {
            provider.close();
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        }
    }

    @Override
    public void close() throws l_2 {
        try {
            provider.refresh();
        } catch (MessageSdkException e) {
            throw new l_2(e.getErrorInfo());
        }
    }
}
