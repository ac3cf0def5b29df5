package files;

/**
 * Stand-in for the Telmerex mobile SDK core's file identifier (an internal class of its core):
 * the id by which core.SdkClient finds a neon file and files an LC message, a
 * file's project id and file id bytes (Callback2.getFileInfo).
 */
public class FileIdentifier {
    private final long project;
    private final byte[] name;

    public FileIdentifier(long project, byte[] name) {
        this.project = project;
        this.name = name;
    }

    public long getProject() {
        return project;
    }

    public byte[] getName() {
        return name;
    }
}
