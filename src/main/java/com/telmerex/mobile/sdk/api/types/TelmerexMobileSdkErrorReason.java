package com.telmerex.mobile.sdk.api.types;

/**
 * Object to determine the different exception reasons encountered in the TELMEREX Mobile SDK Services.
 */
public interface TelmerexMobileSdkErrorReason {

    /**
     * The possible errors which can occur internally within the TELMEREX Mobile SDK.
     */
    enum SdkError {
        /**
         * Codes are sparse and grouped in tens, so getValue differs from ordinal:
         * DEVICE_STORAGE_FULL is 70 but ordinal 13.
         */
        OK (0),
        GENERAL_ERROR (1),
        WRONG_PARAMETER (2),
        NOT_STARTED (5),
        FILE_NOT_FOUND (10),
        FILE_IN_WRONG_STATE (11),
        INTERFACE_NOT_REGISTERED (20),
        BACKEND_CONFIGURATION_ERROR (30),
        BACKEND_COMMUNICATION_ERROR (31),
        SDK_NOT_REGISTERED (40),
        LC_MESSAGE_QUEUE_FULL (50),
        LC_MESSAGE_QUEUE_FOR_BACKEND_FULL (51),
        PASSWORD_QUEUE_FULL (60),
        DEVICE_STORAGE_FULL (70),
        ;

        SdkError(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        private int mValue;
    }

    /**
     * The Type enum is used to indicate the type of the error.
     */
    enum Type {
        /**
         * Here codes 0 to 3 follow declaration order, so each code equals its ordinal.
         */
        OK (0),
        SDK_ERROR (1),
        HTTP_ERROR (2),
        BACKEND_ERROR (3),
        ;

        Type(int value) {
            mValue = value;
        }

        private int mValue;
    }
}
