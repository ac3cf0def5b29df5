/*
 * Describes why an SDK call failed: implementers report a message, a category Type, a detailed
 * SdkError reason and a raw int code. The nested SdkError maps ints both ways, with getValue for
 * encoding and fromInt for decoding, so a code received as a plain int can be turned back into a
 * constant. It shares its simple name with the separate top-level SdkError enum in this package,
 * so callers outside this interface must qualify which one they mean.
 */
package com.telmerex.mobile.sdk.api.types;

public interface SdkErrorReason {

    enum SdkError {
        OK(0),
        GENERAL_ERROR(1),
        WRONG_PARAMETER (2),
        /**
         * Codes 3 and 4 are unused, so fromInt decodes them to GENERAL_ERROR.
         */
        NOT_STARTED (5),  //the sdk is currently stopped
        //neon file errors
        NEON_FILE_NOT_FOUND(10),
        NEON_FILE_IN_WRONG_STATE(11),
        //RF Interface errors
        RF_INTERFACE_NOT_REGISTERED(20),
        RF_INTERFACE_NOT_ACTIVE(21),
        RF_INTERFACE_OVERLOAD(22),
        RF_INTERFACE_NOT_HW_ENABLED(23),
        //Back End errors
        BACKEND_CONFIGURATION_ERROR(30),
        BACKEND_COMMUNICATION_ERROR(31),
        //Registration errors
        SDK_NOT_REGISTERED(40),
        //Queue errors
        LC_MESSAGE_QUEUE_FULL(50),
        LC_MESSAGE_QUEUE_FOR_BACKEND_FULL(51),
        PASSWORD_QUEUE_FULL(60),
        //Storage errors
        DEVICE_STORAGE_FULL(70),
        //Connection errors and aborts
        CONNECTION_FAILED_TIMEOUT(80),
        CONNECTION_FAILED_ABORTED_BY_APP(81),
        //Reader discovery
        READER_FOUND_REPORT_INVALID(90);

        private final int mValue;

        SdkError(int aValue) {
            mValue = aValue;
        }

        /**
         * Inverse of getValue for every listed code; an unlisted int, such as 3 or a negative
         * value, falls to default and yields GENERAL_ERROR rather than null or an exception, so a
         * round trip is lossless only for known codes.
         */
        public static SdkError fromInt(int value) {
            switch (value) {
                case 0:
                    return SdkError.OK;
                case 1:
                    return SdkError.GENERAL_ERROR;
                case 2:
                    return SdkError.WRONG_PARAMETER;
                case 5:
                    return SdkError.NOT_STARTED;
                case 10:
                    return SdkError.NEON_FILE_NOT_FOUND;
                case 11:
                    return SdkError.NEON_FILE_IN_WRONG_STATE;
                case 20:
                    return SdkError.RF_INTERFACE_NOT_REGISTERED;
                case 21:
                    return SdkError.RF_INTERFACE_NOT_ACTIVE;
                case 22:
                    return SdkError.RF_INTERFACE_OVERLOAD;
                case 23:
                    return SdkError.RF_INTERFACE_NOT_HW_ENABLED;
                case 30:
                    return SdkError.BACKEND_CONFIGURATION_ERROR;
                case 31:
                    return SdkError.BACKEND_COMMUNICATION_ERROR;
                case 40:
                    return SdkError.SDK_NOT_REGISTERED;
                case 50:
                    return SdkError.LC_MESSAGE_QUEUE_FULL;
                case 51:
                    return SdkError.LC_MESSAGE_QUEUE_FOR_BACKEND_FULL;
                case 60:
                    return SdkError.PASSWORD_QUEUE_FULL;
                case 70:
                    return SdkError.DEVICE_STORAGE_FULL;
                case 80:
                    return SdkError.CONNECTION_FAILED_TIMEOUT;
                case 81:
                    return SdkError.CONNECTION_FAILED_ABORTED_BY_APP;
                case 90:
                    return SdkError.READER_FOUND_REPORT_INVALID;
                default:
                    return SdkError.GENERAL_ERROR;
            }

        }

        public int getValue() {
            return mValue;
        }


    }

    /**
     * Broad category of the failure, kept separate from the detailed reason; OK is 0 here as in
     * SdkError, but this enum has no fromInt for decoding.
     */
    enum Type {
        OK(0),
        SDK_ERROR(1),
        HTTP_ERROR(2),
        BACKEND_ERROR(3);
        private int mValue;

        Type(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    String getMessage();

    Type getType();

    SdkError getSdkError();

    /**
     * Raw numeric code; the interface does not fix how it relates to getSdkError().getValue() or
     * to an HTTP or backend code, so each implementer decides.
     */
    int getErrorCode();
}
