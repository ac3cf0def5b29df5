package sdk.impl;

import core.ErrorFactory;
import sdk.contract.RawPayload;

/**
 * Represents a neon sub file, identified by a project id and an optional byte[] file id.
 */
public final class NeonSubFile implements RawPayload {
    private long projectId;
    private byte[] fileId = null;

    /**
     * Returns a copy of the file id of the sub file.
     *
     * @return file id as byte[] array. Returns an empty array if sub file has no file id.
     */
    @Override
    public byte[] getBytes() {
        // Returns a clone, so the stored id cannot be changed through the result. Without an id
        // the result is an empty array, never null.
        if (!this.hasFileId()) {
            return new byte[0];
        }

        return this.fileId.clone();
    }

    void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    void setFileId(byte[] fileId) {
        this.fileId = fileId;
    }

    public boolean hasFileId() {
        return (this.fileId != null);
    }

    @Override
    public String toString() {
        // The project id is always shown; the hex file id is appended only when present.
        String result = "TELMEREX neon sub file with project id: " + this.projectId;
        if (this.hasFileId()) {
            result += " file id: " + ErrorFactory.toHexString(this.getBytes());
        }

        return result;
    }
}
