/*
 * Identifies a file definition by project id and name, and converts it to and from JSON. Both
 * directions use the same two keys, so toJson output reads back through fromJson.
 */
package evvirex;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDefinitionRef {
    private String fileDefinitionName;
    private long projectId;

    public FileDefinitionRef(long projectId, String fileDefinitionName) {
        this.setProjectId(projectId);
        this.setFileDefinitionName(fileDefinitionName);
    }

    /**
     * J2R
     */
    public static FileDefinitionRef fromJson(JSONObject jsonFileDefinitionRef) throws JSONException {
        // Both keys are required; a missing one throws a JSONException. FileInfo.fromJson passes
        // its whole source object here, so these keys sit at that object's top level.
        long projectId = jsonFileDefinitionRef.getLong("projectId");
        String fileDefinitionName = jsonFileDefinitionRef.getString("fileDefinitionName");
        return new FileDefinitionRef(projectId, fileDefinitionName);
    }

    /**
     * R2J
     */
    public static JSONObject toJson(FileDefinitionRef fileDefinition) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("projectId", fileDefinition.getProjectId());
        output.put("fileDefinitionName", fileDefinition.getFileDefinitionName());
        return output;
    }

    public String getFileDefinitionName() {
        return fileDefinitionName;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setFileDefinitionName(String fileDefinitionName) {
        this.fileDefinitionName = fileDefinitionName;
    }

    public long getProjectId() {
        return projectId;
    }
}
