/*
 * Operation-level SDK error codes, each tied to a fixed int returned by getValue. The codes are
 * grouped by number range and leave gaps, so ordinal() differs from the code: for example,
 * REGISTRATION_WITH_BACKEND_FAILED has code 10 but ordinal 2.
 */
package com.telmerex.mobile.sdk.api.types;

public enum SdkError {
    OK(0),
    GENERAL_ERROR(1),
    REGISTRATION_WITH_BACKEND_FAILED(10),
    UNREGISTER_WITH_BACKEND_FAILED(11),
    REQUEST_ADD_NEON_FILE_FAILED(31),
    REQUEST_REMOVE_NEON_FILE_FAILED(32),
    SYNCHRONIZE_WITH_BACKEND_FAILED(33),
    SET_NEON_FILE_ACTIVE_FAILED (34),
    SET_RF_INTERFACE_ACTIVE_FAILED (50),
    CONNECT_TO_READER_FAILED(60),
    LC_MESSAGE_SEND_FAILED(70),
    PASSWORD_SEND_FAILED(71),
    LC_MESSAGE_TO_BACKEND_FAILED(72),
    GET_CREDENTIAL_INFO_FAILED(80),
    WALLET_PROVISIONING_FAILED (81);

    private int mValue;

    SdkError(int aValue) {
        this.mValue = aValue;
    }

    public int getValue() {
        return mValue;
    }
}
