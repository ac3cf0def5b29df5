/*
 * Parses one configuration entry from JSON. ParamValue reads the value fields first. The entry is
 * then bound either to a system parameter, a UniteBleHandler enum constant whose value type is
 * checked, or to a free custom name. Only fromJson checks names and types; the setters store
 * whatever they are given.
 */
package evvirex;

import com.telmerex.mobile.sdk.common.UniteBleHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParam {
    private UniteBleHandler systemParam;
    private String customParamName;
    private ParamValue value;
    
    public static ConfigParam fromJson(JSONObject source) throws JSONException {
        ConfigParam param = new ConfigParam();
        // The value comes from the same object as the name keys, so at most one value field may
        // sit beside them, or ParamValue throws.
        ParamValue value = ParamValue.fromJson(source);
        param.setValue(value);
        // When both keys are present the system name wins and customParamName is ignored; custom
        // names get no type check.
        if(source.has("systemParamName")) {
            String paramName = source.getString("systemParamName");
            if(isValidSystemParam(paramName)) {
                UniteBleHandler systemParam = UniteBleHandler.valueOf(paramName);
                param.setSystemParam(systemParam);
                // Example: systemParamName icon with longValue 5 has no base64 value, so the check
                // fails and parsing stops with a JSONException.
                if(param.isValueTypeValid() == false) {
                    throw new JSONException("Invalid value type for system param " + param.getSystemParam().name());
                }
            } else {
                throw new JSONException("Invalid system param name found");
            }
            return param;
        }
        if(source.has("customParamName")) {
            param.setCustomParamName(source.getString("customParamName"));
            return param;
        }
        throw new JSONException("No system param or custom param name found");
    }

    /**
     * Any exception from valueOf, such as IllegalArgumentException for an unknown constant name,
     * counts as invalid.
     */
    private static boolean isValidSystemParam(String paramName) {
        try {
            UniteBleHandler.valueOf(paramName);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isValueTypeValid() {
        UniteBleHandler param = getSystemParam();
        if(param == null) {
            return false;
        }
        ParamValue value = getValue();
        // Without exactly one value there is no type to check
        if(value == null || value.hasSingleValue() == false) {
            return true;
        }
        // Each listed constant needs its single value in one particular field; vcp with only
        // stringValue set fails because only longValue is accepted.
        switch (param) {
            case rfInterfaceBleEnabled:
            case rfInterfaceHceEnabled:
            case vcp:
                return value.getLongValue() != null;
            case icon:
                return value.getBase64BinaryValue() != null;
            case description:
            case displayName:
                return value.getStringValue() != null;
            // A constant not listed here fails whenever exactly one value is given.
            default:
                return false;
        }
    }

    public String getCustomParamName() {
        return customParamName;
    }

    public void setSystemParam(UniteBleHandler systemParam) {
        this.systemParam = systemParam;
    }

    public void setValue(ParamValue value) {
        this.value = value;
    }

    public ParamValue getValue() {
        return value;
    }

    public void setCustomParamName(String customParamName) {
        this.customParamName = customParamName;
    }

    public UniteBleHandler getSystemParam() {
        return systemParam;
    }
}
