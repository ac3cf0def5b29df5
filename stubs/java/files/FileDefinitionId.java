package files;

/**
 * Stand-in for the Telmerex mobile SDK core's file definition id (an internal class of its core):
 * the id by which core.SdkClient finds a neon file by its definition, the
 * definition's project id and name (Callback2.getDefinitionId).
 */
public class FileDefinitionId {
    private final long projectId;
    private final String fileId;

    public FileDefinitionId(long projectId, String fileId) {
        this.projectId = projectId;
        this.fileId = fileId;
    }

    public long getProjectId() {
        return projectId;
    }

    public String getFileId() {
        return fileId;
    }
}
