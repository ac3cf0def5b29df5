package files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Telmerex mobile SDK's file entry (an internal class of its core, not in the first
 * commit): a file of the SDK named by its file name or by its file definition's name, with the
 * sequence number (timestamp) that the key/value stores (storage.KeyValueStore) give it. The storage
 * layouts store it as toJson gives it.
 */
public class Callback2 {
    /** A file or a file definition, by name. */
    public static class Named {
        private final String name;

        public Named(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final Named file;
    private final Named definition;
    private long timestamp;

    /** fileName for a file-based entry, else definitionName. */
    public Callback2(String fileName, String definitionName) {
        this.file = fileName == null ? null : new Named(fileName);
        this.definition = definitionName == null ? null : new Named(definitionName);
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

    public Named getDefinition() {
        return definition;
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

    public static JSONObject toJson(Callback2 entry) throws JSONException {
        JSONObject json = new JSONObject().put("timestamp", entry.timestamp);
        if (entry.isFileBased()) {
            return json.put("file", entry.file.getName());
        }
        return json.put("definition", entry.definition.getName());
    }
}
