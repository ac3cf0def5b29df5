package lcmessages;

import app.telmerex.model.Base64Util;
import app.telmerex.model.Message2;
import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.common.TimeOfDay;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.event.EventMessage;
import com.telmerex.mobile.sdk.push.LcFileType;
import com.telmerex.mobile.sdk.push.ProcessingResult;

import core.ErrorFactory;
import core.SdkClient;

import evvirex.LcMessageConverter;

import files.FileIdentifier;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import requests.CertWriteRequest;
import requests.DataWriteRequest;

/**
 * The SDK core's LC messages, kept in the core's storage.
 *
 * Outgoing: the messages of the app and of readers are queued for the backend (store). A sync
 * marks the queued ones pending (markPending) and sends them (getPendingMessages, in the backend's
 * form of evvirex.LcMessageConverter); once the backend took them they are removed
 * (removeAllPending).
 *
 * Incoming: a message from the backend (process) is processed once: a message for the mobile app
 * is valid (Message2.isValid) and goes to the app, one for the project is ignored. Either way it is
 * recorded as processed with its result, as is a message that a reader gate answered
 * (removePending), and the processed messages are confirmed to the backend (getProcessed) until it
 * took them (removeProcessed); the store is running while it holds such. A message that is
 * processed already is not processed again.
 * Failures are EventMessages.
 */
public class LcMessageStore {
    private final SdkClient client;
    private final Map<String, JSONObject> processed = new LinkedHashMap<>();
    private int queued;

    public LcMessageStore(SdkClient client) {
        this.client = client;
    }

    /** Takes the number of queued messages from storage. */
    public synchronized void initCounter() throws EventMessage {
        try {
            queued = client.getStatus();
        } catch (BaseSdkException e) {
            throw new EventMessage(e.getErrorInfo());
        }
    }

    /** The message, or null when it was processed already. */
    public synchronized Message2 process(JSONObject json) throws EventMessage {
        Message2 message;
        try {
            message = Message2.fromJson(json);
        } catch (Exception e) {
            throw new EventMessage(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Invalid lc message", e));
        }
        if (processed.containsKey(message.getMessageId())) {
            return null;
        }
        addProcessed(message.getMessageId(), message.isValid() ? ProcessingResult.PROCESSED : ProcessingResult.IGNORED, null);
        message.setProcessed(true);
        return message;
    }

    /** The reader gate gateId answered the message with the given id. */
    public synchronized void removePending(String messageId, ProcessingResult result, String gateId) throws EventMessage {
        addProcessed(messageId, result, gateId);
    }

    public synchronized JSONArray getProcessed() throws EventMessage {
        return new JSONArray(processed.values());
    }

    public synchronized void removeProcessed() throws EventMessage {
        try {
            client.open();
            processed.clear();
        } catch (BaseSdkException e) {
            throw new EventMessage(e.getErrorInfo());
        }
    }

    /**
     * Queues a message for the backend: the app's (MOB) or a reader's (LCPROJ), for the given file
     * type and file, with the message's bytes.
     */
    public synchronized void store(TimeOfDay origin, LcFileType fileType, FileIdentifier fileName, long mobileAppId,
            String deviceId, d rfInterface, byte[] data) throws EventMessage {
        try {
            JSONObject message = new JSONObject()
                .put("source", origin.name())
                .put("mobileAppInstanceId", deviceId)
                .put("destination", fileType.name())
                .put("data", Base64Util.encodeBase64(data));
            if (fileName != null) {
                message.put("fileInfo", ProjectFileName.toJson(new ProjectFileName(fileName.getProject(), fileName.getName())));
            }
            client.queueItem(new DataWriteRequest(message));
            queued++;
        } catch (BaseSdkException e) {
            throw new EventMessage(e.getErrorInfo());
        } catch (Exception e) {
            throw new EventMessage(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error while store lc message", e));
        }
    }

    /** Marks every queued message pending: the batch that the next sync sends. */
    public synchronized void markPending() throws EventMessage {
        try {
            client.computeIndex(queued);
        } catch (BaseSdkException e) {
            throw new EventMessage(e.getErrorInfo());
        }
    }

    public synchronized JSONArray getPendingMessages() throws EventMessage {
        try {
            JSONArray stored = client.readJsonArray();
            JSONArray messages = new JSONArray();
            for (int i = 0; i < stored.length(); i++) {
                messages.put(LcMessageConverter.convert(stored.getJSONObject(i)));
            }
            return messages;
        } catch (BaseSdkException e) {
            throw new EventMessage(e.getErrorInfo());
        } catch (Exception e) {
            throw new EventMessage(ErrorFactory.createWithCause(ResultCode.INVALID_STORAGE_DATA, "Invalid stored lc message", e));
        }
    }

    /** The backend took the pending messages. */
    public synchronized void removeAllPending() throws EventMessage {
        try {
            queued = Math.max(0, queued - client.getCount());
        } catch (BaseSdkException e) {
            throw new EventMessage(e.getErrorInfo());
        }
    }

    public synchronized int countPending() {
        return queued;
    }

    public synchronized boolean hasPending() {
        return queued > 0;
    }

    /** Whether processed messages wait to be confirmed to the backend. */
    public synchronized boolean isRunning() {
        return !processed.isEmpty();
    }

    private void addProcessed(String messageId, ProcessingResult result, String gateId) throws EventMessage {
        try {
            JSONObject confirmation = new JSONObject().put("messageId", messageId).put("result", result.name());
            if (gateId != null) {
                confirmation.put("gateId", gateId);
            }
            client.putRecord(new CertWriteRequest(messageId, confirmation));
            processed.put(messageId, confirmation);
        } catch (BaseSdkException e) {
            throw new EventMessage(e.getErrorInfo());
        } catch (Exception e) {
            throw new EventMessage(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error while store processed lc message", e));
        }
    }
}
