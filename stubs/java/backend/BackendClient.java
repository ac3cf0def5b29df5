package backend;

import org.json.JSONObject;

/**
 * Stand-in for the Telmerex mobile SDK's backend client (an internal type of its core):
 * what the backend response handlers (app.backend.sync) report a failed
 * operation's result to; the SDK core implements it.
 */
public interface BackendClient {
    void lastOperationResult(String instanceId, String correlationId, JSONObject status);
}
