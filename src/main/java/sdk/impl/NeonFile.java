package sdk.impl;

import com.telmerex.mobile.sdk.api.types.NeonFileMetaValueType;
import com.telmerex.mobile.sdk.api.types.NeonFileState;
import core.ErrorFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Represents a neon file. Neon files can be identified in multiple ways:
 * by a string-based file definition name, by a numeric unique id or by a byte[] file id.
 */
public final class NeonFile implements sdk.contract.NeonFile {
    /**
     * uniqueId, fileId and fileDefName together define equality and the hash; the other fields do
     * not.
     */
    private long uniqueId;
    private NeonFileState state;
    private String description;
    private String displayName;
    private byte[] fileId = null;
    private boolean enabled;
    private String fileDefName;
    private String icon;
    private boolean vcpEnabled;
    private boolean writable;
    private boolean deployable;
    private List rfInterfaces;
    private Map metaData; // meta data

    /**
     * Returns a copy of the file id.
     *
     * @return file id as byte[] array. Returns an empty array if the file has no file id.
     */
    @Override
    public byte[] getContent() {
        // Returns a clone so callers cannot change the stored id. Without an id the result is an
        // empty array, never null.
        if (!this.isLocked()) {
            return new byte[0];
        }

        return this.fileId.clone();
    }

    /**
     * Returns the enabled flag of the file.
     *
     * @return true if the file is enabled. False otherwise.
     */
    @Override
    public boolean isShared() {
        return this.enabled;
    }

    /**
     * Returns the file definition name.
     *
     * @return file def. name. Returns an empty string if the file has no file definition name.
     */
    @Override
    public String getPath() {
        // isReadOnly only tests for a file definition name, so a file without one gives an empty
        // string.
        if (!this.isReadOnly()) {
            return "";
        }

        return this.fileDefName;
    }

    /**
     * Returns the string meta value stored under the given name.
     *
     * @param name name of the attribute
     * @return value of the attribute. Returns empty string if the key is not found or the value is no plain string
     */
    @Override
    public String getAttribute(String name) {
        // Returns an empty string for missing keys and for long or base64 values. Only stringValue
        // entries yield their text.
        NeonFileMetaValueType type = this.getMetaType(name);
        if (type != NeonFileMetaValueType.stringValue) {
            return "";
        }

        return ((sdk.contract.NeonFileMetaValue) this.metaData.get(name)).getStringValue();
    }

    /**
     * Indicates if the file has a file id.
     *
     * @return true if a file id is set. False otherwise.
     */
    @Override
    public boolean isLocked() {
        return (this.fileId != null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires an exact class match; NeonFile is final, so no subclass can be equal.
        if (o == null || NeonFile.class != o.getClass()) {
            return false;
        }

        final NeonFile internalImpl = (NeonFile) o;

        if (this.uniqueId != internalImpl.uniqueId) {
            return false;
        }

        // Compares array contents; two null file ids count as equal.
        if (!Arrays.equals(this.fileId, internalImpl.fileId)) {
            return false;
        }

        return (this.fileDefName != null) ? this.fileDefName.equals(internalImpl.fileDefName) : internalImpl.fileDefName == null;
    }

    /**
     * Indicates if the file has a file definition name.
     *
     * @return true if a file definition name is set. False otherwise.
     */
    @Override
    public boolean isReadOnly() {
        return (this.fileDefName != null);
    }

    /**
     * Returns the state of the file (please see the NeonFileState enum for a complete list of all possible values)
     *
     * @return the state of the file
     */
    @Override
    public NeonFileState getState() {
        return this.state;
    }

    /**
     * Returns a description of the file.
     *
     * @return description
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns a short and human readable name of the file
     *
     * @return display name
     */
    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public Map getMetaData() {
        return this.metaData;
    }

    /**
     * Returns the unique id of the file
     *
     * @return the unique id
     */
    @Override
    public long getSize() {
        return this.uniqueId;
    }

    /**
     * Returns the hash code of the file
     *
     * @return hash value
     */
    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones. For example, uniqueId 0x100000001 XOR 1 gives
        // 0x100000000, which casts to 0. A null file id contributes 0.
        int result = (int) (this.uniqueId ^ (this.uniqueId >>> 32));
        result = 53 * result + Arrays.hashCode(this.fileId);
        result = 53 * result + ((this.fileDefName != null) ? this.fileDefName.hashCode() : 0);
        return result;
    }

    /**
     * Returns the RF interfaces enabled for the file
     *
     * @return a <code>List</code> of <code>RfInterface</code> objects
     */
    @Override
    public List getTags() {
        return this.rfInterfaces;
    }

    // internal use only
    void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    // internal use only
    void setState(NeonFileState state) {
        this.state = state;
    }

    // internal use only
    void setDescription(String description) {
        this.description = description;
    }

    // internal use only
    void setRfInterfaces(List rfInterfaces) {
        this.rfInterfaces = rfInterfaces;
    }

    // internal use only
    void setMetaData(Map metaData) {
        this.metaData = metaData;
    }

    /**
     * Writes the same flag as setEnabledFromRecord, so whichever runs last decides isShared.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // internal use only
    void setFileId(byte[] fileId) {
        this.fileId = fileId;
    }

    // internal use only
    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // internal use only
    void setEnabledFromRecord(boolean enabledFromRecord) {
        this.enabled = enabledFromRecord;
    }

    // internal use only
    void setFileDefName(String fileDefName) {
        this.fileDefName = fileDefName;
    }

    // internal use only
    void setVcpEnabled(boolean vcpEnabled) {
        this.vcpEnabled = vcpEnabled;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    // internal use only
    void setWritable(boolean writable) {
        this.writable = writable;
    }

    // internal use only
    void setDeployable(boolean deployable) {
        this.deployable = deployable;
    }

    /**
     * Missing keys report unknownValue rather than null.
     */
    public NeonFileMetaValueType getMetaType(String name) {
        if (!this.hasMetaKey(name)) {
            return NeonFileMetaValueType.unknownValue;
        }

        final sdk.contract.NeonFileMetaValue value = (sdk.contract.NeonFileMetaValue) this.metaData.get(name);
        return value.getType();
    }

    /**
     * Requires setMetaData to have run; the mapper always sets it.
     */
    public boolean hasMetaKey(String name) {
        return this.metaData.containsKey(name);
    }

    @Override
    public String toString() {
        // The display name takes priority, then the file id in hex, then the definition name. With
        // none of them the key part stays empty.
        String dn = this.getDisplayName();
        if (dn != null && !dn.isEmpty()) {
            return "TELMEREX neon file with display name " + dn +
                ", state " + this.state;
        }

        String key = "";
        if (this.isLocked()) {
            key = "file id: " + ErrorFactory.toHexString(this.getContent());
        } else {
            if (this.isReadOnly()) {
                key = "file def. name: " + this.getPath();
            }
        }

        return "TELMEREX neon file with " + key +
            ", state " + this.state;
    }
}
