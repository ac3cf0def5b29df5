/*
 * Read-only view of a file: raw content and size, path and names, state and access flags,
 * attributes looked up by key, and RfInterface tags.
 */
package sdk.contract;

import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.RfInterface;

import java.util.List;
import java.util.Map;

/**
 * NeonFile wrapper.
 */
public interface NeonFile {
    byte[] getContent();
    boolean isShared();
    String getPath();
    String getAttribute(String key);
    boolean isLocked();
    boolean isReadOnly();
    NeonFileState getState();
    String getDescription();
    String getDisplayName();
    /**
     * Maps keys to NeonFileMetaValue entries, each of which exposes a name, a type and a long or
     * string value.
     */
    Map<String, NeonFileMetaValue> getMetaData();
    long getSize();
    List<RfInterface> getTags();
}
