package sdk.impl;

import com.telmerex.mobile.sdk.api.types.NeonFileMetaValueType;

/**
 * This class wraps different types of meta values.
 */
public final class NeonFileMetaValue implements sdk.contract.NeonFileMetaValue {
    /**
     * Defaults keep the getters non-null: empty strings, 0 and unknownValue until a setter runs.
     */
    private String stringValue = "";
    private Long longValue = 0L;
    private String base64Value = "";
    private NeonFileMetaValueType type = NeonFileMetaValueType.unknownValue;

    /**
     * Returns the base64 value.
     *
     * @return the base64 value. Returns empty string if there is no value.
     */
    @Override
    public String getName() {
        return base64Value;
    }

    /**
     * Returns the MetaValue as Long.
     * <b>Only Long values return a value.</b>
     *
     * @return the MetaValue as Long. Returns 0 if there is no value.
     */
    @Override
    public Long getLongValue() {
        return this.longValue;
    }

    /**
     * Returns the MetaValue as String.
     * <b>Only plain String values return a value.</b>
     *
     * @return the MetaValue as String. Returns empty string if there is no value.
     */
    @Override
    public String getStringValue() {
        return this.stringValue;
    }

    /**
     * Returns the type of the MetaValue.
     *
     * @return type of the MetaValue
     */
    @Override
    public NeonFileMetaValueType getType() {
        return this.type;
    }

    /**
     * Each setter clears all slots first, so only one typed value is held at a time. A type that
     * does not match the setter gives unknownValue. For example, setLongValue(5, stringValue)
     * leaves type unknownValue and long 0.
     */
    public void setLongValue(long value, NeonFileMetaValueType type) {
        this.type = type;

        this.stringValue = "";
        this.longValue = 0L;
        this.base64Value = "";

        if (type == NeonFileMetaValueType.longValue) {
            this.longValue = value;
        } else {
            this.type = NeonFileMetaValueType.unknownValue;
        }
    }

    /**
     * String and base64 values go to separate slots, so getStringValue never returns a base64
     * value.
     */
    public void setStringValue(final String value, NeonFileMetaValueType type) {
        this.type = type;

        this.stringValue = "";
        this.longValue = 0L;
        this.base64Value = "";

        if (type == NeonFileMetaValueType.stringValue) {
            this.stringValue = value;
        } else if (type == NeonFileMetaValueType.base64Value) {
            this.base64Value = value;
        } else {
            this.type = NeonFileMetaValueType.unknownValue;
        }
    }
}
