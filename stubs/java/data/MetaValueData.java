package data;

/**
 * Stand-in for the Telmerex mobile SDK's meta value (an internal class of its core, not in the first
 * commit): one value of a neon file's meta entry, a string, a number or base64 text, as
 * sdk.impl.NeonMapper reads it.
 */
public class MetaValueData {
    /** The kinds of a meta value. */
    public enum ValueType {
        stringValue, longValue, base64Value
    }

    private final ValueType valueType;
    private final String text;
    private final long number;

    private MetaValueData(ValueType valueType, String text, long number) {
        this.valueType = valueType;
        this.text = text;
        this.number = number;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public String getStringValue() {
        return text;
    }

    public long getLongValue() {
        return number;
    }

    public String getBase64Value() {
        return text;
    }
}
