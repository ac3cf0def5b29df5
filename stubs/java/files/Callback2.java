package files;

import app.telmerex.model.Base64Util;

import evvirex.ConfigParam;
import evvirex.ParamValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Telmerex mobile SDK's file entry (an internal class of its core):
 * a neon file of the SDK, named by its file (identity) or by its file definition, with its
 * state, meta entries and flags as sdk.impl.NeonMapper maps them, and the sequence number
 * (timestamp) that the key/value stores (storage.KeyValueStore) give it. The storage layouts store
 * it as toJson gives it, and payload.PayloadStorage reads it back with fromJson (its meta entries,
 * the backend's evvirex.ConfigParams, in their JSON form). A file's unique id is its project id (getFileInfo, getDefinitionId).
 */
public class Callback2 {
    /** The states of a neon file, as its record names them. */
    public enum FileState {
        unknown, request_add, deploy_in_progress, rejected, available, removed, remove_in_progress,
        request_remove, deployed
    }

    /** A file (its id bytes) or a file definition, by name and unique id. */
    public static class Named {
        private final String name;
        private final long uniqueId;
        private final byte[] fileIdBytes;

        public Named(String name, long uniqueId, byte[] fileIdBytes) {
            this.name = name;
            this.uniqueId = uniqueId;
            this.fileIdBytes = fileIdBytes;
        }

        public String getName() {
            return name;
        }

        public long getUniqueId() {
            return uniqueId;
        }

        public byte[] getFileIdBytes() {
            return fileIdBytes;
        }
    }

    private final Named file;
    private final Named definition;
    private FileState fileState = FileState.unknown;
    private final List<ConfigParam> metaEntries = new ArrayList<>();
    private boolean enabled;
    private boolean writable;
    private boolean deployable;
    private long timestamp;

    /** A file-based entry where file is given, else one of the definition. */
    public Callback2(Named file, Named definition) {
        this.file = file;
        this.definition = definition;
    }

    public boolean isFileBased() {
        return file != null;
    }

    /** The same as isFileBased, as the SQLite store asks it. */
    public boolean isFile() {
        return isFileBased();
    }

    /** The file's name, as the SQLite store keeps it. */
    public String getFileValue() {
        return file.getName();
    }

    /** The file definition's name, as the SQLite store keeps it. */
    public String getDefaultValue() {
        return definition.getName();
    }

    /** The number the stores gave the entry (its row). */
    public long getFileId() {
        return timestamp;
    }

    public Named getFile() {
        return file;
    }

    public Named getFileIdentity() {
        return file;
    }

    public Named getDefinition() {
        return definition;
    }

    public Named getFileDefinition() {
        return definition;
    }

    public FileState getFileState() {
        return fileState;
    }

    public void setFileState(FileState fileState) {
        this.fileState = fileState;
    }

    public List<ConfigParam> getMetaEntries() {
        return metaEntries;
    }

    public boolean isEnabledFromRecord() {
        return enabled;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isDeployable() {
        return deployable;
    }

    public void setFlags(boolean enabled, boolean writable, boolean deployable) {
        this.enabled = enabled;
        this.writable = writable;
        this.deployable = deployable;
    }

    /** Readies the entry for storing; the entry holds nothing more to ready. */
    public void prepare() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The file's project and file id, for a file-based entry. */
    public FileIdentifier getFileInfo() {
        return new FileIdentifier(file.getUniqueId(), file.getFileIdBytes());
    }

    /** The definition's project and name, for an entry of a file definition. */
    public FileDefinitionId getDefinitionId() {
        return new FileDefinitionId(definition.getUniqueId(), definition.getName());
    }

    public static JSONObject toJson(Callback2 entry) throws JSONException {
        JSONObject json = new JSONObject().put("timestamp", entry.timestamp)
                .put("state", entry.fileState.name()).put("enabled", entry.enabled)
                .put("writable", entry.writable).put("deployable", entry.deployable);
        JSONArray meta = new JSONArray();
        for (ConfigParam param : entry.metaEntries) {
            ParamValue value = param.getValue();
            meta.put(new JSONObject()
                    .put(param.getSystemParam() != null ? "systemParamName" : "customParamName",
                            param.getSystemParam() != null ? param.getSystemParam().name() : param.getCustomParamName())
                    .putOpt("stringValue", value.getStringValue()).putOpt("longValue", value.getLongValue())
                    .putOpt("base64BinaryValue", value.getBase64BinaryValue()));
        }
        json.put("meta", meta);
        if (entry.isFileBased()) {
            return json.put("file", entry.file.getName()).put("uniqueId", entry.file.getUniqueId())
                    .put("fileId", Base64Util.encodeBase64(entry.file.getFileIdBytes()));
        }
        return json.put("definition", entry.definition.getName()).put("uniqueId", entry.definition.getUniqueId());
    }

    public static Callback2 fromJson(JSONObject json) throws JSONException {
        long uniqueId = json.getLong("uniqueId");
        Callback2 entry = json.has("file")
                ? new Callback2(new Named(json.getString("file"), uniqueId, Base64Util.decodeBase64(json.getString("fileId"))), null)
                : new Callback2(null, new Named(json.getString("definition"), uniqueId, null));
        entry.setFileState(FileState.valueOf(json.getString("state")));
        entry.setFlags(json.getBoolean("enabled"), json.getBoolean("writable"), json.getBoolean("deployable"));
        entry.setTimestamp(json.getLong("timestamp"));
        JSONArray meta = json.optJSONArray("meta");
        for (int i = 0; meta != null && i < meta.length(); i++) {
            entry.metaEntries.add(ConfigParam.fromJson(meta.getJSONObject(i)));
        }
        return entry;
    }

    /** Whether the file is deployed, so LC messages can be filed for it. */
    public boolean isReady() {
        return fileState == FileState.deployed;
    }
}
