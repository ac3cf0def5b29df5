/*
 * Identifies a file by a 32-bit project id and a 12-byte file id, packed into 16 bytes and
 * Base64-encoded to form a filename string. Instances come from the two ids, from the 16 raw
 * bytes, from a filename through fromFilename, or from JSON through fromJson; toBytes, toJson and
 * getFilename convert back. The constructor computes the filename once from toBytes. The file id
 * is copied in and out so callers cannot change it in place. Validation failures surface as
 * SdkCheckedException, or as JSONException from fromJson.
 */
package app.telmerex.model;

import java.util.Arrays;

import com.telmerex.mobile.sdk.common.SdkCheckedException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProjectFileName {

    private long projectId;
    private String filename;
    private byte[] fileId = new byte[0];

    /**
     * Arguments are evaluated left to right, so the length check in extractProjectId runs before
     * the file id is sliced.
     */
    public ProjectFileName(byte[] bytes) throws SdkCheckedException {
        this(extractProjectId(bytes), extractFileId(bytes));
    }

    /**
     * The filename reflects the ids given here; later calls to setProjectId or setFileId do not
     * recompute it.
     */
    public ProjectFileName(long projectId, byte[] fileId) throws SdkCheckedException {
        setProjectId(projectId);
        setFileId(fileId);

        byte[] data = toBytes();

        try {
            filename = Base64Util.encodeBase64(data);
        } catch (Exception e) {
            throw new SdkCheckedException("Error while generating ShtFilename object", e);
        }

    }

    /**
     * Decodes the Base64 filename and parses the leading 16 bytes. Decode failures and short input
     * both become an SdkCheckedException that carries only the message text.
     */
    public static final ProjectFileName fromFilename(String filename) throws SdkCheckedException {
        byte[] buffer;

        try {
            buffer = Base64Util.decodeBase64(filename);
            return new ProjectFileName(buffer);
        } catch (Exception e) {
            throw new SdkCheckedException("Error while converting filename to bytes " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the first four bytes as an unsigned big-endian number, masking each with 0xff so that
     * negative bytes do not sign-extend. For example, bytes 00 00 01 02 give 258, and FF FF FF FF
     * give 4294967295.
     */
    private static long extractProjectId(byte[] data) throws SdkCheckedException {
        if (data.length < 4) {
            throw new SdkCheckedException("byte data must be >=4 not " + data.length);
        }

        long id = 0;

        for (int i = 0; i < 4; i++) {
            id <<= 8;
            id |= (data[i] & 0xff);
        }

        return id;
    }

    /**
     * Copies bytes 4 through 15. copyOfRange pads with zeros when the input is shorter than 16, so
     * a 10-byte input yields a file id of six data bytes followed by six zero bytes. Bytes past
     * index 15 are ignored.
     */
    private static byte[] extractFileId(byte[] data) throws SdkCheckedException {
        byte[] fileId;

        try {
            fileId = Arrays.copyOfRange(data, 4, 16);
        } catch (Exception e) {
            throw new SdkCheckedException(e);
        }

        return fileId;
    }

    /**
     * Requires exactly 12 file id bytes, which is stricter than setFileId, and rejects project ids
     * above the 32-bit unsigned maximum. Internal SdkCheckedException failures are rethrown as
     * JSONException carrying only their message.
     */
    public static final ProjectFileName fromJson(JSONObject jsonObject) throws JSONException {

        long projectId;
        byte[] fileId;

        try {
            projectId = jsonObject.getLong("projectId");

            if (projectId > 4294967295l) {
                throw new SdkCheckedException("Project ID to big > 4294967295");
            }

            try {
                fileId = Base64Util.decodeBase64(jsonObject.getString("fileId"));
            } catch (Exception e) {
                throw new SdkCheckedException("Error while decoding FileId: " + e.getLocalizedMessage());
            }

            if (fileId == null || fileId.length != 12) {
                throw new SdkCheckedException("File Id not valid");
            }

            return new ProjectFileName(projectId, fileId);
        } catch (SdkCheckedException e) {
            throw new JSONException(e.getLocalizedMessage());
        }

    }

    /**
     * Formats each byte as two upper-case hex digits, so bytes 0A FF give "0AFF"; null gives an
     * empty string.
     */
    private static String toHex(byte[] e) {
        if (e == null) {
            return "";
        } else {
            StringBuffer s = new StringBuffer();

            for (int i = 0; i < e.length; ++i) {
                s.append(String.format("%02X", e[i]));
            }

            return s.toString();
        }
    }

    /**
     * Writes the project id as a number and the file id as Base64 text, the same shape fromJson
     * reads back.
     */
    public static JSONObject toJson(ProjectFileName fileName) throws SdkCheckedException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("projectId", fileName.getProjectId());
            jsonObject.put("fileId", Base64Util.encodeBase64(fileName.getFileId()));
        } catch (Exception e) {
            throw new SdkCheckedException("Error while encoding FileId: " + e.getLocalizedMessage());
        }

        return jsonObject;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    /**
     * Objects are equal when their project ids match and their whole file id arrays match; the
     * cached filename is not compared.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ProjectFileName i = (ProjectFileName) obj;

        return ((projectId == i.projectId) && (Arrays
                .equals(fileId, i.fileId)));
    }

    public byte[] getFileId() {
        return (byte[]) fileId.clone();
    }

    public String getFilename() throws SdkCheckedException {
        return filename;
    }

    /**
     * Computes 24 times (array hash plus 817), plus the hash of the project id. This stays
     * consistent with equals because both use only projectId and fileId.
     */
    public int hashCode() {
        int result = (fileId == null) ? 474747 : Arrays.hashCode(fileId);
        result += 817;
        return result + (23 * result + Long.valueOf(projectId).hashCode());
    }

    // Layout: 4-byte big-endian project id followed by the 12-byte file id.
    public byte[] toBytes() throws SdkCheckedException {
        // The shifts keep only the low 32 bits of projectId, so an id of 4294967296 encodes as
        // four zero bytes. Only the first 12 file id bytes are copied, even when a longer id was
        // stored.
        byte[] buffer = new byte[16];

        try {
            buffer[0] = (byte) ((projectId >> 24) & (0xFF));
            buffer[1] = (byte) ((projectId >> 16) & (0xFF));
            buffer[2] = (byte) ((projectId >> 8) & (0xFF));
            buffer[3] = (byte) ((projectId >> 0) & (0xFF));

            System.arraycopy(this.fileId, 0, buffer, 4, 12);

            return buffer;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new SdkCheckedException("Error while generating filename", e);
        }
    }

    public long getProjectId() {
        return projectId;
    }

    /**
     * Rejects null and arrays shorter than 12 but accepts longer ones. It stores a clone, so later
     * changes to the caller's array do not affect this object.
     */
    public void setFileId(byte[] fileId) throws SdkCheckedException {

        if(fileId == null) {
            throw new SdkCheckedException("FileId is not valid (null)");
        }

        if (fileId.length < 12) {
            throw new SdkCheckedException("File ID is expected to be 12 bytes long, not " + fileId.length);
        }

        this.fileId = (byte[]) fileId.clone();
    }

    public String toString() {
        return "Project Id: " + projectId + " FileId: " + toHex(fileId);
    }

}
