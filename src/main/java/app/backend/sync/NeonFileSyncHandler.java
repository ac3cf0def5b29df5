/*
 * Synchronises neon files and secure-element operations with the backend in rounds. buildSyncBody
 * sends the stored metadata version, a force flag, migration details when that version is 1, and
 * the operations returned by the previous round. onResult stores the files from the reply, applies
 * any seOperations and saves the new metadata version. When "done" is non-zero, it schedules the
 * next round on the main thread, carrying the result of the applied operations. The loop ends with
 * a single onSyncResult call: an empty ErrorInfo on success, or the mapped error on failure.
 */
package app.backend.sync;

import android.os.Handler;
import android.os.Looper;

import backend.BackendClient;
import callback.NeonSyncListener;
import com.telmerex.mobile.sdk.F.l_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import http2.Result2;
import http2.SdkUtils;
import http2.SecureHttpConnector;
import evvirex.FileDataSet;
import evvirex.FileDetails;
import store.FileStore;
import store.SeOperationStore;
import task.RequestTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeonFileSyncHandler extends BaseResponseHandler implements RequestTask {

    /**
     * Set by buildSyncBody, then reused by resendSync for later rounds and by failure reporting.
     */
    private String mobileAppInstanceId;
    private final NeonSyncListener listener;
    private final FileStore neonStore;
    private final SeOperationStore seOperationStore;
    private final Handler handler;
    private final SecureHttpConnector neonSender;

    public NeonFileSyncHandler(BackendClient backendClient, NeonSyncListener neonSyncListener, FileStore neonStore, SeOperationStore seOperationStore, SecureHttpConnector connector) {
        super(backendClient);
        this.listener = neonSyncListener;
        this.neonStore = neonStore;
        this.seOperationStore = seOperationStore;
        this.handler = new Handler(Looper.getMainLooper());
        this.neonSender = connector;
    }

    @Override
    public void onResult(Result2 result) {
        ConnectionException connectionException;
        try {
            JSONObject response = checkResponse(result);
            try {
                // done and metadataVersion are both required; if either is missing, the round
                // fails as a CORE_ERROR before anything is stored.
                int done = response.getInt("done");
                long metadataVersion = response.getLong("metadataVersion");
                JSONArray files = response.optJSONArray("files");
                List parseFiles = files != null ? parseFiles(files) : new ArrayList();
                JSONArray seOperationsJson = response.optJSONArray("seOperations");
                boolean hasSeOperations = seOperationsJson != null && seOperationsJson.length() > 0;
                // Order matters: files are stored and operations applied before the metadata
                // version is updated, so a failure in either step leaves the version un-updated
                // for the next sync.
                storeFiles(parseFiles);
                // Operations are applied only when the array is non-empty; otherwise null is
                // carried into the next round.
                JSONArray seOperations = hasSeOperations ? applySeOperations(seOperationsJson) : null;
                this.neonStore.updateMetadataVersion(metadataVersion);
                // a non-zero "done" value is used as the delay before the next sync round
                if (done != 0) {
                    this.handler.postDelayed(() -> resendSync(seOperations), done);
                    return;
                }
                NeonSyncListener neonSyncListener = this.listener;
                if (neonSyncListener != null) {
                    neonSyncListener.onSyncResult(new ErrorInfo());
                }
            } catch (Exception e) {
                // Helper failures, which are already ConnectionExceptions, are caught here too and
                // passed through mapException with CORE_ERROR.
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            }
        } catch (ConnectionException failure) {
            connectionException = failure;
            if (connectionException.getErrorInfo().getErrorType() == ErrorInfo.ErrorType.CORE_ERROR) {
                reportFailure(this.mobileAppInstanceId, result.getMessage(), connectionException);
            }
            NeonSyncListener neonSyncListener2 = this.listener;
            if (neonSyncListener2 != null) {
                neonSyncListener2.onSyncResult(connectionException.getErrorInfo());
            }
        }
    }

    public JSONObject buildSyncBody(String mobileAppInstanceId, boolean forceSync, JSONArray seOperations) throws JSONException {
        long metadataVersion;
        JSONObject body = new JSONObject();
        this.mobileAppInstanceId = mobileAppInstanceId;
        metadataVersion = this.neonStore.getMetadataVersion();
        body.put("mobileAppInstanceId", this.mobileAppInstanceId);
        body.put("metadataVersion", metadataVersion);
        body.put("forceSync", forceSync);
        // Version 1 triggers migration: each stored file's details are serialised into
        // migrationInfos, and null results are skipped. Any exception leaves the migrationInfos
        // key out silently, while the rest of the body is still sent.
        if (metadataVersion == 1) {
            try {
                List<FileDetails> loadFiles = this.neonStore.loadFiles();
                JSONArray migrationInfos = new JSONArray();
                for (int i = 0; i < loadFiles.size(); i++) {
                    FileDetails details = loadFiles.get(i);
                    JSONObject json = details.toJson(details);
                    if (json != null) {
                        migrationInfos.put(json);
                    }
                }
                body.put("migrationInfos", migrationInfos);
            } catch (Exception unused) {
            }
        }
        // With org.json, putting a null seOperations removes the key, so a round with no
        // operations to return sends no seOperations field.
        body.put("seOperations", seOperations);
        return body;
    }

    /**
     * Builds a raw list of FileDataSet objects in array order; any parse failure aborts the whole
     * list through wrapException.
     */
    private List parseFiles(JSONArray filesJson) throws ConnectionException {
        ArrayList arrayList = new ArrayList();
        int i = 0;
        try {
            while (i < filesJson.length()) {
                arrayList.add(FileDataSet.fromJson(filesJson.getJSONObject(i)));
                i++;
            }
            return arrayList;
        } catch (Exception e) {
            throw SdkUtils.wrapException(e);
        }
    }

    private void sendSyncRequest(String mobileAppInstanceId, JSONArray seOperations) throws JSONException {
        // forceSync is always false for follow-up rounds, and passing this handler as the callback
        // closes the loop back to onResult.
        this.neonSender.sendRequest("synchronizeNeonFiles", buildSyncBody(mobileAppInstanceId, false, seOperations), this);
    }

    private void storeFiles(List list) throws ConnectionException {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            try {
                this.neonStore.storeFile((FileDataSet) it.next());
            } catch (Exception e) {
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            }
        }
    }

    /**
     * Runs from the main-looper callback. A failure to build or send the request ends the loop
     * with one onSyncResult error and no reportFailure call.
     */
    private void resendSync(JSONArray seOperations) {
        try {
            sendSyncRequest(this.mobileAppInstanceId, seOperations);
        } catch (Exception e) {
            try {
                ErrorInfo mappedError = SdkUtils.mapException(ErrorInfo.ErrorType.CORE_ERROR, e);
                throw new ConnectionException(mappedError);
            } catch (ConnectionException failure) {
                NeonSyncListener neonSyncListener = this.listener;
                if (neonSyncListener != null) {
                    neonSyncListener.onSyncResult(failure.getErrorInfo());
                }
            }
        }
    }

    private JSONArray applySeOperations(JSONArray seOperations) throws ConnectionException {
        try {
            return this.seOperationStore.apply(seOperations);
        } catch (l_2 e) {
            throw SdkUtils.fromErrorResponse(e);
        }
    }
}
