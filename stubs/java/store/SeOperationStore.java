package store;

import com.telmerex.mobile.sdk.F.l_2;

import org.json.JSONArray;

/**
 * Stand-in for the Telmerex mobile SDK's secure element operation store (an internal type of its core):
 * applies the secure element operations that the backend
 * sends and gives their results to send back; the SDK core implements it.
 */
public interface SeOperationStore {
    JSONArray apply(JSONArray seOperations) throws l_2;
}
