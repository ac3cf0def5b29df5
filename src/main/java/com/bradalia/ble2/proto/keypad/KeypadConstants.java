package com.bradalia.ble2.proto.keypad;

import java.util.UUID;

/**
 * Shared enums, fixed GATT UUIDs and native struct sizes. The static block loads the native
 * library when this class is first used.
 */
public abstract class KeypadConstants {
    public enum AslEvent {
        ASL_EVENT_CONNECTION,
        ASL_EVENT_WRITE_SEC,
        ASL_EVENT_INDICATE_SEC,
        ASL_EVENT_WRITE_DATA,
        ASL_EVENT_INDICATE_DATA,
        /**
         * Kept last, so its ordinal (5) equals the number of real events above it.
         */
        ASL_EVENT_COUNT
    }
    public enum AkState {
        AK_STATE_INIT,
        AK_STATE_M2K,
        AK_STATE_K2M,
        AK_STATE_CHALLENGE,
        AK_STATE_RESPONSE,
        AK_STATE_AUTHENTICATED,
        AK_STATE_COMMAND,
        AK_STATE_ERROR,
        AK_STATE_SETUP_COMPLETE
    }
    /**
     * Values returned by KeypadOTA.getAkOtaState.
     */
    public enum AkOtaState {
        AK_OTA_STATE_IDLE,
        AK_OTA_STATE_PREPARE,
        AK_OTA_STATE_DOWNLOAD,
        AK_OTA_STATE_ID_VERSION_TRANSFER,
        AK_OTA_STATE_DATA_TRANSFER,
        AK_OTA_STATE_RSA_SIGNATURE_TRANSFER,
        AK_OTA_STATE_VERIFY,
        AK_OTA_STATE_PROGRAM,
        AK_OTA_STATE_COMPLETED,
        AK_OTA_STATE_ABORT

    }
    /**
     * Result type of the native calls. Compare against ASL_SUCCESS. AK_OTA_MORE_DATA reports
     * progress, not a failure.
     */
    public enum AslError {
        /** No error. Operation performed without problem */
        ASL_SUCCESS,
        /** Attempting access to NULL pointer, likely cryptography key struct */
        ASL_ERR_NULL_POINTER,
        /** Checksum of payload is incorrect */
        ASL_ERR_INVALID_CHECKSUM,
        /** Packet received is not what was expected */
        ASL_ERR_UNEXPECTED_PACKET,
        /** Generic error for session handshake prohibiting future dataflow. */
        ASL_ERR_SESSION_FAILED,
        /** Event handler did not have a function for it*/
        ASL_ERR_EVENT_NOT_HANDLED,
        /** Error adding to queue, limit probably reached. */
        ASL_ERR_QUEUE_OVERFLOW,
        /** The proto_queue encountered an error */
        ASL_ERR_QUEUE_UNDERFLOW,
        /** Queue was empty, no messages available */
        ASL_ERR_NO_MESSAGES,
        /** Insufficient memory to process data. Consider increasing MTU */
        ASL_ERR_INSUFFICIENT_MEMORY,
        /** Packet is invalid, probably to due endianness/malformed */
        ASL_ERR_PACKET,
        /** Generic error */
        ASL_ERR_GENERIC,
        /** Response from keypad indicating OTA has more updates */
        AK_OTA_MORE_DATA,
        AK_OTA_ERR_UNSUPPORTED_COMMAND, /* OTA command is not supported */
        AK_OTA_ERR_ILLEGAL_STATE,       /* OTA was given a command that cannot be performed at this time */
        AK_OTA_ERR_VERIFICATION_FAILED, /* Did not verify against new firmware image */
        AK_OTA_ERR_INVALID_IMAGE,       /* Firmware image is corrupted */
        AK_OTA_ERR_INVALID_IMAGE_SIZE,  /* Firmware image cannot be harbored on device due to size */
        AK_OTA_ERR_INVALID_APPID,       /* Received wrong AppID for product */
        AK_OTA_ERR_TOO_MUCH_DATA,       /* Received too much data for payload */
        AK_OTA_ERR_TOO_SHORT,           /* Received too little data for payload */
        AK_OTA_ERR_ABORTED              /* Unknown reason for abort */
    }
    /**
     * Passed to ak_central_set_params together with an int value.
     */
    public enum AkParam {
        /* Stats */
        IR_30CM_AVG,             /* Average reading from 30cm IR sensor    */
        IR_30CM_STDDEV,          /* Standard deviation from 30cm IR sensor */
        IR_50CM_AVG,             /* Average reading from 50cm IR sensor    */
        IR_50CM_STDDEV,          /* Standard deviation from 50cm IR sensor */
        ALS_AVG,                 /* Average reading from the light sensor  */
        /**
         * Splits the stats params from the configuration params. Its ordinal is 5, the number of
         * stats entries, so AK_AUDIO_VOLUME has ordinal 6 and inserting a stat shifts every
         * configuration ordinal.
         */
        AK_PARAMS_COUNT,

        /* Configuration */
        AK_AUDIO_VOLUME,         /* Control for output volume                                     */
        AK_LED_BRIGHTNESS,       /* Enum, possible values: DIM, MEDIUM, BRIGHT, AUTO              */
        AK_DOORBELL_ENABLE,      /* Boolean to determine if doorbell should ring when triggered.  */
        AK_ALS_ENABLE,           /* Boolean flip to enable ambient light sensor polling.          */
        AK_GET_FW_VERSION,       /* Get current firmware version */
        AK_FINGERPRINT_REGISTER, /* Start fingerprint registration. */
        AK_FINGERPRINT_REMOVE,   /* Remove a fingerprint. */
        AK_REGISTER_FINGERPRINT_CANCEL, /* Cancel fingerprint registration */
        AK_FACTORY_RESET         /* Trigger factory reset. */
    }

    /**
     * The three asl UUIDs differ only in the fourth group (8900, 8910, 8920). Keep them consistent
     * when editing.
     */
    public abstract static class KeypadUuids {
        public final static UUID aslServiceUuid = UUID.fromString("52e4c6be-0f96-425c-8900-ddcef680f636");
        public final static UUID aslWriteUuid = UUID.fromString("52e4c6be-0f96-425c-8910-ddcef680f636");
        public final static UUID aslIndicateUuid = UUID.fromString("52e4c6be-0f96-425c-8920-ddcef680f636");
        public final static UUID lockUuid = UUID.fromString("a86abc2d-d44c-442e-99f7-80059a873e36");
        public final static UUID keypadUuid = UUID.fromString("1bd19c14-b78a-4e0f-aeb5-8e0352bac382");
        public final static UUID handshakeUuid = UUID.fromString("279f9dab-79be-4663-af1d-24407347af13");
        public final static UUID otaUuid = UUID.fromString("6aa5711b-0376-44f1-bca1-8647b48bdb55");
        /**
         * Standard Client Characteristic Configuration descriptor (0x2902) in Bluetooth base UUID
         * form. Writing it turns notifications or indications on or off.
         */
        public final static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Sizes of the native structures, in bytes, as reported by the loaded library. Size buffers
     * and key arrays from these rather than from fixed numbers, because they must match what the
     * native side expects.
     */
    public static native int sizeof_ak_command_queue();
    public static native int sizeof_asl_state_machine();
    public static native int sizeof_asl_crypto_state();
    public static native int sizeof_ak_ota_state_machine();
    public static native int sizeof_lock_uuid();
    public static native int sizeof_asl_key();

    static {
        // Runs once, on first use of this class. Natives in KeypadCentral, KeypadOTA and KeypadHAL
        // resolve against this library, so calling them before this class is initialised fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("augustKeypadComm");
    }
}
