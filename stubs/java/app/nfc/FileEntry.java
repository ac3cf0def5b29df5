package app.nfc;

import app.telmerex.model.ProjectFileName;

import org.json.JSONException;
import org.json.JSONObject;

import util.ByteEncoder;

/**
 * Stand-in for the Telmerex mobile SDK's file list entry of an LC file command (an internal class
 * of its core): a file's name with the data range asked for
 * ("dataOffset", "dataLength"; none given is zero) and the precondition that the stored file
 * must match, in Base64 ("precondition", optional). Entries are equal when they name the same
 * file, so a file is listed once (app.filecommand.FileCommandSupport.parseFileList).
 */
public final class FileEntry {
    private final ProjectFileName fileName;
    private final long dataOffset;
    private final long dataLength;
    private final byte[] precondition;

    private FileEntry(ProjectFileName fileName, long dataOffset, long dataLength, byte[] precondition) {
        this.fileName = fileName;
        this.dataOffset = dataOffset;
        this.dataLength = dataLength;
        this.precondition = precondition;
    }

    public static FileEntry fromJson(JSONObject json) throws JSONException {
        byte[] precondition = null;
        if (json.has("precondition")) {
            precondition = ByteEncoder.stringToBytes(json.getString("precondition"));
            if (precondition == null) {
                throw new JSONException("precondition is not Base64");
            }
        }
        return new FileEntry(ProjectFileName.fromJson(json.getJSONObject("fileName")),
                json.optLong("dataOffset", 0L), json.optLong("dataLength", 0L), precondition);
    }

    public ProjectFileName getFileName() { return fileName; }

    public long getDataOffset() { return dataOffset; }

    public long getDataLength() { return dataLength; }

    public boolean hasPrecondition() { return precondition != null; }

    public byte[] getPrecondition() { return precondition.clone(); }

    @Override
    public boolean equals(Object other) {
        return other instanceof FileEntry && fileName.equals(((FileEntry) other).fileName);
    }

    @Override
    public int hashCode() {
        return fileName.hashCode();
    }
}
