/*
 * Holds the SDK core's neon files in memory as Callback2 items and keeps the core's storage, the
 * plugin and the listeners in step with each change. loadFiles replaces the list from the core's
 * stored items, so lookups find nothing until it has run; clear empties the list without touching
 * storage. Lookups match a file-based item by project id and file id bytes, and a definition-based
 * item by project id and definition name. Backend updates go through handleFileUpdate and
 * activation changes through setActivation, and each ends by notifying listeners of the changed
 * file.
 */
package files;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.base.BaseSdkException;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.response.ResponseMessage;

import core.ErrorFactory;
import core.SdkClient;

import evvirex.FileDataSet;
import evvirex.FileDefinitionRef;
import evvirex.FileDetails;
import evvirex.FileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The SDK core's neon files (Callback2), as the backend sends them (handleFileUpdate) and the
 * plugin activates them. It keeps them in memory, loaded from the core's storage (getPending);
 * every change is stored (storeItem, retryItem to remove), a change of activation goes to the
 * plugin (saveItem), and the listeners hear of it (notifyFileChanged). A file's activation is its
 * enabled flag. Failures are ResponseMessages; a file that is not held is FILE_NOT_FOUND.
 */
public class FileManager {
    private final SdkClient client;
    /**
     * Guarded by the instance lock: every method that reads or changes it runs while holding it,
     * directly or through a synchronized caller.
     */
    private final List<Callback2> files = new ArrayList<>();

    public FileManager(SdkClient client) {
        this.client = client;
    }

    public synchronized void loadFiles() throws ResponseMessage {
        try {
            // The core returns a raw list and each element is cast to Callback2, so an item of
            // another type throws ClassCastException, which the catch below does not handle.
            ArrayList stored = client.getPending();
            // The list is cleared only after getPending succeeds, so a failed load keeps the
            // previous files.
            files.clear();
            for (Object file : stored) {
                files.add((Callback2) file);
            }
        } catch (BaseSdkException e) {
            throw new ResponseMessage(e.getErrorInfo());
        }
    }

    public synchronized void clear() {
        files.clear();
    }

    public synchronized List<Callback2> getStoredFiles() {
        // The returned list is a copy that callers may iterate while this one changes, but it
        // holds the same Callback2 items.
        return new ArrayList<>(files);
    }

    public synchronized List<Callback2> getFiles() throws ResponseMessage {
        return new ArrayList<>(files);
    }

    public synchronized List<Callback2> getFilesByState(Callback2.FileState state) throws ResponseMessage {
        List<Callback2> result = new ArrayList<>();
        for (Callback2 file : files) {
            if (file.getFileState() == state) {
                result.add(file);
            }
        }
        return result;
    }

    public synchronized Callback2 getFile(FileIdentifier id) throws ResponseMessage {
        for (Callback2 file : files) {
            // Only file-based items are searched here, and file ids are byte arrays, so they are
            // compared by content.
            if (file.isFileBased() && file.getFile().getUniqueId() == id.getProject()
                    && Arrays.equals(file.getFile().getFileIdBytes(), id.getName())) {
                return file;
            }
        }
        // The FILE_NOT_FOUND code is what find turns into null.
        throw notFound("File not found");
    }

    public synchronized Callback2 getFileByName(ProjectFileName fileName) throws ResponseMessage {
        return getFile(new FileIdentifier(fileName.getProjectId(), fileName.getFileId()));
    }

    public synchronized Callback2 getFileByDefinitionId(FileDefinitionId definitionId) throws ResponseMessage {
        for (Callback2 file : files) {
            // Only definition-based items are searched here, with the definition name compared by
            // equals.
            if (!file.isFileBased() && file.getDefinition().getUniqueId() == definitionId.getProjectId()
                    && file.getDefinition().getName().equals(definitionId.getFileId())) {
                return file;
            }
        }
        throw notFound("File definition not found");
    }

    public void activateFile(Callback2 file) throws ResponseMessage {
        setActivation(file, true, true);
    }

    /** Sets the file's activation to the given value (false deactivates it) in the plugin too. */
    public void deactivateFile(Callback2 file, boolean activate) throws ResponseMessage {
        setActivation(file, activate, true);
    }

    /** The plugin already holds the file deactivated: only the core's copy follows. */
    public void handleDeactivatedFile(Callback2 file) throws ResponseMessage {
        setActivation(file, false, false);
    }

    /** Hands the file's state, as held here, to the plugin again. */
    public void resetFileState(Callback2 file) throws ResponseMessage {
        try {
            // Saves to the plugin and notifies without storing in the core or checking for the
            // removed state.
            client.saveItem(file);
            client.notifyFileChanged(file);
        } catch (BaseSdkException e) {
            throw new ResponseMessage(e.getErrorInfo());
        }
    }

    /** A file the backend sends: a new one is added, a held one takes its state, a removed one goes. */
    public synchronized void handleFileUpdate(FileDataSet dataSet) throws ResponseMessage {
        try {
            FileInfo info = dataSet.getFileInfo();
            // Null when no held item matches.
            Callback2 file = find(info);
            if (file == null) {
                // A file id gives a file-based item, and otherwise a definition-based one; for
                // example definition d of project p becomes Callback2(null, Named(d, p, null)).
                file = info.getFileId() != null
                    ? new Callback2(new Callback2.Named(info.getFileId().getFilename(), info.getFileId().getProjectId(), info.getFileId().getFileId()), null)
                    : new Callback2(null, new Callback2.Named(info.getFileDefinition().getFileDefinitionName(), info.getFileDefinition().getProjectId(), null));
                files.add(file);
            }
            // The backend state's name is lower-cased into a FileState constant, so REMOVED
            // becomes removed; a name with no such constant throws and is reported through the
            // general catch.
            file.setFileState(Callback2.FileState.valueOf(info.getState().name().toLowerCase(Locale.ROOT)));
            // Meta entries are replaced only when the update carries them; otherwise the held
            // entries stay.
            if (dataSet.isMetaPresent()) {
                file.getMetaEntries().clear();
                file.getMetaEntries().addAll(dataSet.getMeta());
            }
            // A new file that arrives already removed is added above and dropped again here.
            if (file.getFileState() == Callback2.FileState.removed) {
                files.remove(file);
                client.retryItem(file);
            } else {
                client.storeItem(file);
            }
            client.notifyFileChanged(file);
        } catch (BaseSdkException e) {
            throw new ResponseMessage(e.getErrorInfo());
        } catch (Exception e) {
            throw new ResponseMessage(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error while handling file update", e));
        }
    }

    /** The held files as the neon file synchronization reports them to the backend. */
    public synchronized List<FileDetails> getMigrationInfo() throws ResponseMessage {
        try {
            List<FileDetails> details = new ArrayList<>();
            for (Callback2 file : files) {
                // Files in the unknown state are left out of the report.
                if (file.getFileState() == Callback2.FileState.unknown) {
                    continue;
                }
                FileDetails detail = new FileDetails();
                if (file.isFileBased()) {
                    detail.setFileName(new ProjectFileName(file.getFile().getUniqueId(), file.getFile().getFileIdBytes()));
                } else {
                    detail.setFileDefinition(new FileDefinitionRef(file.getDefinition().getUniqueId(), file.getDefinition().getName()));
                }
                // This reverses handleFileUpdate's mapping, so removed becomes REMOVED.
                detail.setState(NeonFileState.valueOf(file.getFileState().name().toUpperCase(Locale.ROOT)));
                details.add(detail);
            }
            return details;
        } catch (Exception e) {
            throw new ResponseMessage(ErrorFactory.createWithCause(ResultCode.GENERAL_ERROR, "Error while listing files", e));
        }
    }

    private synchronized void setActivation(Callback2 file, boolean activate, boolean toPlugin) throws ResponseMessage {
        // A removed file fails as not found before any flag changes.
        if (file.getFileState() == Callback2.FileState.removed) {
            throw notFound("File not found");
        }
        try {
            // Only the enabled flag changes, and writable and deployable are passed back as they
            // are.
            file.setFlags(activate, file.isWritable(), file.isDeployable());
            // The steps run as plugin save, then core store, then listeners; a failure at any step
            // throws with the in-memory flag already set.
            if (toPlugin) {
                client.saveItem(file);
            }
            client.storeItem(file);
            client.notifyFileChanged(file);
        } catch (BaseSdkException e) {
            throw new ResponseMessage(e.getErrorInfo());
        }
    }

    private Callback2 find(FileInfo info) throws ResponseMessage {
        try {
            return info.getFileId() != null ? getFileByName(info.getFileId())
                : getFileByDefinitionId(new FileDefinitionId(info.getFileDefinition().getProjectId(), info.getFileDefinition().getFileDefinitionName()));
        } catch (ResponseMessage e) {
            // Only a not-found failure becomes null, and any other lookup failure propagates.
            if (e.getErrorInfo().getError().getCode() != ResultCode.FILE_NOT_FOUND.getCode()) {
                throw e;
            }
            return null;
        }
    }

    private static ResponseMessage notFound(String message) {
        return new ResponseMessage(ErrorFactory.create(ResultCode.FILE_NOT_FOUND, message));
    }
}
