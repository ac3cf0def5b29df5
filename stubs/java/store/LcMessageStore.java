package store;

import com.telmerex.mobile.sdk.F.l_2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Telmerex mobile SDK's lc message store (an internal type of its core):
 * where the lc message synchronization keeps the messages that the
 * backend sends and takes those to send; the SDK core implements it.
 */
public interface LcMessageStore {
    void store(JSONObject message) throws l_2;

    JSONArray loadPending() throws l_2;

    JSONArray loadProcessed() throws l_2;

    void flush() throws l_2;

    boolean hasPending();

    boolean hasProcessed();

    void reset() throws l_2;

    void close() throws l_2;
}
