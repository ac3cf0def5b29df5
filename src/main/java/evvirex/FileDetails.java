/*
 * Holds a file's name, definition reference, state and metadata version, and writes them into a
 * JSON object; it has no matching parser.
 */
package evvirex;

import org.json.JSONException;
import org.json.JSONObject;

import app.telmerex.model.ProjectFileName;

import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.common.SdkCheckedException;

public class FileDetails {
    ProjectFileName fileName = null;
    FileDefinitionRef fileDefinition;
    private NeonFileState state = null;
    long metadataVersion = 0;

    public FileDefinitionRef getFileDefinition() {
        return fileDefinition;
    }

    /**
     * R2J
     */
    public JSONObject toJson(FileDetails fileDetails) throws SdkCheckedException, JSONException {
        JSONObject output = new JSONObject();
        // Name and definition are optional, and their keys are left out when null; the definition
        // is written as a nested object under fileDefinitionIdentifier.
        if(fileDetails.getFileName() != null) {
            JSONObject fileName = ProjectFileName.toJson(fileDetails.getFileName());
            output.put("fileName", fileName);
        }
        if(fileDetails.getFileDefinition() != null) {
            JSONObject fileDefinition = FileDefinitionRef.toJson(fileDetails.getFileDefinition());
            output.put("fileDefinitionIdentifier", fileDefinition);
        }
        // State must be set before the call because its name is always written. This is the same
        // key and enum-name form that FileInfo.fromJson reads back with valueOf.
        String fileState = fileDetails.getState().name();
        output.put("fileStateSdk", fileState);
        // The version is written as 0 when it was never set.
        output.put("fileMetadataVersion", fileDetails.metadataVersion);
        return output;
    }

    public void setMetadataVersion(long version) {
        this.metadataVersion = version;
    }

    public void setState(NeonFileState state) {
        this.state = state;
    }

    public void setFileDefinition(FileDefinitionRef fileDefinition) {
        this.fileDefinition = fileDefinition;
    }

    public void setFileName(ProjectFileName fileName) {
        this.fileName = fileName;
    }

    public ProjectFileName getFileName() {
        return fileName;
    }

    public NeonFileState getState() {
        return state;
    }
}
