/*
 * Holds a parameter value in one of three typed fields: string, long or base64 text. fromJson
 * reads whichever keys exist and rejects more than one, but allows none.
 */
package evvirex;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamValue {
    private String stringValue;
    private Long longValue;
    private String base64BinaryValue;

    public static ParamValue fromJson(JSONObject source) throws JSONException {
        ParamValue value = new ParamValue();
        if(source.has("stringValue")) {
            value.setStringValue(source.getString("stringValue"));
        }
        if(source.has("longValue")) {
            value.setLongValue(source.getLong("longValue"));
        }
        if(source.has("base64BinaryValue")) {
            value.setBase64BinaryValue(source.getString("base64BinaryValue"));
        }
        // Example: stringValue and longValue both present count 2 and throw; an empty object
        // counts 0 and is returned with every field null.
        if(value.hasMultipleValues()) {
            throw new JSONException("Multiple values set!");
        }
        return value;
    }

    /**
     * Counts non-null fields the same way hasSingleValue does; only the final comparison differs.
     */
    private boolean hasMultipleValues() {
        int count = 0;
        if(longValue != null) {
            count++;
        }
        if(stringValue != null) {
            count++;
        }
        if(base64BinaryValue != null) {
            count++;
        }
        return (count > 1);
    }

    /**
     * Setters do not recount, so the at-most-one rule holds only for values built by fromJson.
     */
    public void setLongValue(Long longValue) {
        this.longValue = longValue;
    }

    public void setBase64BinaryValue(String base64BinaryValue) {
        this.base64BinaryValue = base64BinaryValue;
    }

    public String getBase64BinaryValue() {
        return base64BinaryValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public Long getLongValue() {
        return longValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * False for zero values as well as for several; ConfigParam treats zero as nothing to
     * type-check.
     */
    public boolean hasSingleValue() {
        int count = 0;
        if(longValue != null) {
            count++;
        }
        if(stringValue != null) {
            count++;
        }
        if(base64BinaryValue != null) {
            count++;
        }
        return (count == 1);
    }
}
