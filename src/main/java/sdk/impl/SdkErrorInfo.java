package sdk.impl;

import com.telmerex.mobile.sdk.api.types.SdkErrorReason;

/**
 * Can be used to retrieve additional information about the error.
 */
public class SdkErrorInfo implements SdkErrorReason {
    private Type type;
    private int code;
    private String description;

    public SdkErrorInfo(Type type, int code, String description) {
        this.type = type;
        this.code = code;
        this.description = description;
    }

    @Override
    public SdkError getSdkError() {
        // Only SDK_ERROR codes are SdkError values. Backend and HTTP codes are not, so those types
        // report GENERAL_ERROR here.
        if (this.type == Type.SDK_ERROR) {
            return SdkError.fromInt(this.code);
        }

        return SdkError.GENERAL_ERROR;
    }

    @Override
    public Type getType() {
        return this.type;
    }

    @Override
    public String getMessage() {
        return this.description;
    }

    /**
     * Returns the error code.
     */
    @Override
    public int getErrorCode() {
        return this.code;
    }

    /**
     * Returns a human readable string of the class.
     *
     * @return string to represent this class
     */
    @Override
    public String toString() {
        String reason = this.description;
        // A null description is printed as "None".
        if (reason == null) {
            reason = "None";
        }

        String errorCode = "";
        // SDK errors print the enum name; other types print the raw number.
        if (this.type == Type.SDK_ERROR) {
            errorCode = this.getSdkError().toString();
        } else {
            errorCode = Integer.toString(this.code);
        }

        return "Type: " + this.type + " Error: " + errorCode + " Description: " + reason;
    }
}
