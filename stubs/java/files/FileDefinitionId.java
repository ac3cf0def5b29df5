package files;

import java.util.Objects;

/**
 * Stand-in for the Telmerex mobile SDK core's file definition id (an internal class of its core, not
 * in the first commit): the id by which core.SdkClient finds a neon file by its definition, the
 * definition's unique id and name (a neon file's size and path, as telmerex.TelmerexSdk builds it).
 */
public class FileDefinitionId {
    private final long uniqueId;
    private final String name;

    public FileDefinitionId(long uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileDefinitionId && ((FileDefinitionId) o).uniqueId == uniqueId
                && Objects.equals(((FileDefinitionId) o).name, name);
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(uniqueId) + Objects.hashCode(name);
    }
}
