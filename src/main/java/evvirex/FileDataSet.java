/*
 * Builds a file record from JSON. FileInfo is read from the same object, then an optional meta
 * array is parsed entry by entry into ConfigParam objects, kept in order.
 */
package evvirex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDataSet {

    private FileInfo fileInfo = new FileInfo();
    private final List meta = new ArrayList();
    private boolean metaUpdate;
    private boolean metaPresent = false;

    /**
     * J2R
     */
    public static FileDataSet fromJson(JSONObject source) throws JSONException {
        FileDataSet dataset = new FileDataSet();
        FileInfo fileInfo = FileInfo.fromJson(source);
        dataset.setFileInfo(fileInfo);
        // metaPresent records only that the key exists; an empty meta array still sets it true and
        // adds no entries.
        dataset.setMetaPresent(source.has("meta"));
        // metaUpdate is required: getBoolean throws a JSONException when it is missing, even if
        // meta is absent.
        boolean metaDataUpdate = source.getBoolean("metaUpdate");
        dataset.setMetaUpdate(metaDataUpdate);
        if(dataset.isMetaPresent()) {
            JSONArray meta = source.getJSONArray("meta");
            for(int i = 0; i < meta.length(); i++) {
                // A bad entry throws and aborts the whole parse, so no partly filled dataset is
                // returned.
                ConfigParam param = ConfigParam.fromJson(meta.getJSONObject(i));
                dataset.addMeta(param);
            }
        }
        return dataset;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void addMeta(ConfigParam param) {
        meta.add(param);
    }

    public void setMetaPresent(boolean metaPresent) {
        this.metaPresent = metaPresent;
    }

    public List getMeta() {
        return meta;
    }

    public void setMetaUpdate(boolean metaUpdate) {
        this.metaUpdate = metaUpdate;
    }

    public boolean isMetaPresent() {
        return metaPresent;
    }
}
