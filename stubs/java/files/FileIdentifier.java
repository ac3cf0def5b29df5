package files;

import java.util.Arrays;

/**
 * Stand-in for the Telmerex mobile SDK core's file identifier (an internal class of its core, not in
 * the first commit): the id by which core.SdkClient finds a neon file and files an LC message, a
 * file's unique id and file id bytes (a neon file's size and content, as telmerex.TelmerexSdk
 * builds it; Callback2.getId gives an entry's).
 */
public class FileIdentifier {
    private final long uniqueId;
    private final byte[] fileId;

    public FileIdentifier(long uniqueId, byte[] fileId) {
        this.uniqueId = uniqueId;
        this.fileId = fileId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileIdentifier && ((FileIdentifier) o).uniqueId == uniqueId
                && Arrays.equals(((FileIdentifier) o).fileId, fileId);
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(uniqueId) + Arrays.hashCode(fileId);
    }
}
