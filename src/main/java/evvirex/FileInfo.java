/*
 * Parses a file's identity and state from one JSON object. The identity is either a project file
 * name or a file definition reference, and both are read from that same object.
 */
package evvirex;

import org.json.JSONException;
import org.json.JSONObject;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.api.types.NeonFileState;

public class FileInfo {
    private FileDefinitionRef fileDefinition;
    private NeonFileState state;
    private ProjectFileName fileId;

    /**
     * J2R
     */
    public static FileInfo fromJson(JSONObject source) throws JSONException {
        FileInfo fileInfo = new FileInfo();
        // fileId takes precedence: when both keys are present the definition is not read, and when
        // neither is present both fields stay null.
        if(source.has("fileId")) {
            ProjectFileName fileId = ProjectFileName.fromJson(source);
            fileInfo.setFileId(fileId);
        } else if(source.has("fileDefinitionName")) {
            FileDefinitionRef fileDefinition = FileDefinitionRef.fromJson(source);
            fileInfo.setFileDefinition(fileDefinition);
        }
        // fileStateSdk is required and must match a NeonFileState constant name exactly; an
        // unknown name makes valueOf throw IllegalArgumentException, not a JSONException.
        NeonFileState state = NeonFileState.valueOf(source.getString("fileStateSdk"));
        fileInfo.setState(state);
        return fileInfo;
    }

    public FileDefinitionRef getFileDefinition() {
        return fileDefinition;
    }

    public void setState(NeonFileState state) {
        this.state = state;
    }

    public void setFileDefinition(FileDefinitionRef fileDefinition) {
        this.fileDefinition = fileDefinition;
    }

    public void setFileId(ProjectFileName fileId) {
        this.fileId = fileId;
    }

    public NeonFileState getState() {
        return state;
    }

    public ProjectFileName getFileId() {
        return fileId;
    }
}
