/*
 * Runs a repeated synchronisation of lc messages with the backend, backed by an LcMessageStore.
 * buildSyncBody prepares the store and collects the pending and processed messages into the
 * request. sendSyncRequest sends that body with this handler as the callback, so each reply comes
 * back to onResult. onResult flushes and closes the store batch and stores any messages the
 * backend returned; while the store still reports pending or processed messages, it schedules
 * another round on the main thread after the backend's "notBefore" delay. The loop ends with one
 * onSyncResult call: an empty ErrorInfo on success, or the mapped error on failure.
 */
package app.backend.sync;

import android.os.Handler;
import android.os.Looper;

import backend.BackendClient;
import callback.SyncListener;
import com.telmerex.mobile.sdk.F.l_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import http2.SecureHttpConnector;
import store.LcMessageStore;
import task.RequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LcMessageSyncHandler extends BaseResponseHandler implements RequestTask {

    /**
     * This id and the flag below are both set by buildSyncBody, then reused by retrySync for every
     * later round and by failure reporting.
     */
    private String mobileAppInstanceId;
    private final LcMessageStore lcMessageStore;
    /**
     * Bound to the main looper, so delayed retries run on the main thread whichever thread
     * delivered the reply.
     */
    private final Handler handler;
    private final SyncListener listener;
    /**
     * When true, each round sends an empty lcMessages array, skips resetting the store and ignores
     * any lc messages in the reply; processed messages are still sent.
     */
    private boolean noLcMessagesInResponse;
    private final SecureHttpConnector sender;

    public LcMessageSyncHandler(BackendClient backendClient, SyncListener syncListener, LcMessageStore messageStore, SecureHttpConnector connector) {
        super(backendClient);
        this.listener = syncListener;
        this.lcMessageStore = messageStore;
        this.handler = new Handler(Looper.getMainLooper());
        this.sender = connector;
        this.noLcMessagesInResponse = false;
    }

    @Override
    public void onResult(Result2 result) {
        ConnectionException connectionException;
        try {
            JSONObject response = checkResponse(result);
            try {
                // Both calls run before the reply is inspected, and a store failure in either one
                // aborts the round and goes through the CORE_ERROR mapping below.
                flushSession();
                closeBatch();
                // notBefore is required: a missing or non-integer value fails the round instead of
                // ending it as a success.
                int notBefore = response.getInt("notBefore");
                JSONArray lcMessages = response.optJSONArray("lcMessages");
                if (lcMessages != null && !this.noLcMessagesInResponse) {
                    applyLcMessages(lcMessages);
                }
                // messages are still outstanding: run another round after the delay the backend asked for
                if (hasPendingMessages() || hasProcessedMessages()) {
                    // Worked cases: with messages still outstanding and notBefore 500, a new
                    // request goes out after 500 ms and no listener call is made yet. With
                    // notBefore -1, or with nothing outstanding, the listener gets success at
                    // once.
                    if (notBefore >= 0) {
                        this.handler.postDelayed(() -> retrySync(), notBefore);
                        return;
                    }
                }
                SyncListener syncListener = this.listener;
                if (syncListener != null) {
                    syncListener.onSyncResult(new ErrorInfo());
                }
            } catch (Exception e) {
                // Exceptions from the store helpers, including the ConnectionException they throw,
                // also land here and are passed through mapException with CORE_ERROR.
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            }
        } catch (ConnectionException failure) {
            connectionException = failure;
            if (connectionException.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
                reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
            }
            SyncListener syncListener2 = this.listener;
            if (syncListener2 != null) {
                syncListener2.onSyncResult(connectionException.getErrorInfo());
            }
        }
    }

    public JSONObject buildSyncBody(String mobileAppInstanceId, boolean noLcMessages) throws ConnectionException {
        this.mobileAppInstanceId = mobileAppInstanceId;
        this.noLcMessagesInResponse = noLcMessages;
        JSONArray pendingMessages;
        if (this.noLcMessagesInResponse) {
            pendingMessages = new JSONArray();
        } else {
            // The store is reset only when lc messages are wanted, and the reset happens before
            // the pending messages are loaded.
            resetSession();
            pendingMessages = loadPendingMessages();
        }
        JSONArray processedMessages = loadProcessedMessages();
        JSONObject body = new JSONObject();
        try {
            body.put("mobileAppInstanceId", this.mobileAppInstanceId);
            body.put("lcMessages", pendingMessages);
            body.put("noLcMessagesInResponse", this.noLcMessagesInResponse);
            body.put("processedLcMessages", processedMessages);
            return body;
        } catch (JSONException e) {
            throw SdkUtils.wrapException(e);
        }
    }

    /**
     * Messages are stored one by one in array order; the first failure stops the loop, and
     * messages already stored are not undone here.
     */
    private void applyLcMessages(JSONArray messages) throws ConnectionException {
        int i = 0;
        while (i < messages.length()) {
            try {
                this.lcMessageStore.store(messages.getJSONObject(i));
                i++;
            } catch (l_2 e) {
                throw SdkUtils.fromErrorResponse(e);
            } catch (Exception e2) {
                throw SdkUtils.wrapException(e2);
            }
        }
    }

    private JSONArray loadPendingMessages() throws ConnectionException {
        try {
            return this.lcMessageStore.loadPending();
        } catch (l_2 e) {
            throw SdkUtils.fromErrorResponse(e);
        }
    }

    private JSONArray loadProcessedMessages() throws ConnectionException {
        try {
            return this.lcMessageStore.loadProcessed();
        } catch (l_2 e) {
            throw SdkUtils.fromErrorResponse(e);
        }
    }

    private void flushSession() throws ConnectionException {
        try {
            this.lcMessageStore.flush();
        } catch (l_2 e) {
            throw SdkUtils.fromErrorResponse(e);
        }
    }

    private boolean hasPendingMessages() {
        return this.lcMessageStore.hasPending();
    }

    private boolean hasProcessedMessages() {
        return this.lcMessageStore.hasProcessed();
    }

    /**
     * Called from the main-looper callback, so it cannot throw to a caller. A failure to build or
     * send the next request ends the loop with one onSyncResult error and no reportFailure call.
     */
    private void retrySync() {
        try {
            sendSyncRequest(this.mobileAppInstanceId, this.noLcMessagesInResponse);
        } catch (Exception e) {
            try {
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            } catch (ConnectionException failure) {
                SyncListener syncListener = this.listener;
                if (syncListener != null) {
                    syncListener.onSyncResult(failure.getErrorInfo());
                }
            }
        }
    }

    private void sendSyncRequest(String mobileAppInstanceId, boolean noLcMessages) throws ConnectionException {
        this.sender.sendRequest("synchronizeLcMessages", buildSyncBody(mobileAppInstanceId, noLcMessages), this);
    }

    private void resetSession() throws ConnectionException {
        try {
            this.lcMessageStore.reset();
        } catch (l_2 e) {
            throw SdkUtils.fromErrorResponse(e);
        }
    }

    private void closeBatch() throws ConnectionException {
        try {
            this.lcMessageStore.close();
        } catch (l_2 e) {
            throw SdkUtils.fromErrorResponse(e);
        }
    }
}
