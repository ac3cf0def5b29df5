package task;

import http2.Result2;

/**
 * Stand-in for the Telmerex mobile SDK's backend request task (an internal type of its core):
 * what a backend request hands its result to (http2.SecureHttpConnector,
 * JsonRequestSender); the handlers of app.backend.sync take it.
 */
public interface RequestTask {
    void onResult(Result2 result);
}
