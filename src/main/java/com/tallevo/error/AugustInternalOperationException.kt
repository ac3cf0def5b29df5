/*
 * Defines the SDK's table of internal operation errors and the exception that carries one. Each
 * InternalOperationErrorCode entry pairs a numeric code with properties: a single key, the sources
 * that can cause it, a developer description and a user-facing action text. Building
 * AugustInternalOperationException from an entry passes the entry's internalCode and, by default,
 * its name as the string code up to AugustError. The message text is chosen by the caller. The
 * companion holds the shared action text that several device-read and handshake entries reuse.
 */
package com.tallevo.error

import com.tallevo.util.immutableListOf

/**
 * msg is not taken from the entry's properties; the caller supplies it, and
 * AugustError.fromDeviceResponse passes properties.userMessageAction. codeStr defaults to the enum
 * name, so HANDSHAKE_KEY_WRITE_FAILURE gives code -2005 and codeStr "HANDSHAKE_KEY_WRITE_FAILURE".
 * Because the class is open, subclasses may pass a different codeStr.
 */
open class AugustInternalOperationException(
    code: InternalOperationErrorCode,
    msg: String,
    cause: Throwable? = null,
    codeStr: String? = code.name
) : AugustError(
    code.internalCode,
    codeStr,
    msg,
    cause
) {

    /**
     * Implements both ErrorKey and ErrorCode, so an entry can be used wherever either type is
     * expected. Codes are grouped by thousands: -1xxx for the API; -2xxx for settings, commands,
     * events, handshake keys and user creation; -3xxx for lock commands and bluetooth; -4xxx for
     * credentials and keycodes; -5001 and -6001 for setting writes; and 0 for the unknown-device
     * fallback. Declaration order sets ordinal and values() order, and that order does not follow
     * these numbers.
     */
    enum class InternalOperationErrorCode(
        private val code: Int,
        override val properties: InternalOperationErrorProperties
    ) :
        ErrorKey,
        ErrorCode<InternalOperationErrorKey, InternalOperationErrorSource, InternalOperationErrorProperties> {

        /**
         * The only -1xxx entry. Its action text points the user at connectivity, since the failure
         * is attributed solely to the API source.
         */
        API_FAILURE(
            -1001,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.API),
                "Api failure.",
                "Please make sure you are connected to the Interned and try again."
            )
        ),

        /**
         * Attributed to SETTING_WRITE, the same source as NO_UPDATE_NEEDED and
         * LOCK_HANDING_NOT_SUPPORTED, so a source alone does not identify the entry.
         */
        SETTING_VALUE_IS_NULL(
            -2001,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.SETTING_WRITE),
                "The setting value we tried to write to the device is null.",
                "Please make sure you are not sending commands with null-value parameters. Please contact dev support if further help is needed."
            )
        ),

        /**
         * Lists two possible sources, BAD_DATA and SEND_COMMAND, so code that reads
         * possibleErrorSources must expect more than one element.
         */
        UNSUPPORTED_COMMAND(
            -2002,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(
                    InternalOperationErrorSource.BAD_DATA,
                    InternalOperationErrorSource.SEND_COMMAND
                ),
                "Command is not supported.",
                "The command cannot be processed. Please contact dev support for further assistance."
            )
        ),

        /**
         * This entry and the next three reuse USER_ACTION_GENERAL_STEPS_WHEN_FAILURE_OCCURS from
         * the outer companion. Because it is a const val, it is inlined at compile time and is
         * available while the enum entries are being initialised.
         */
        LOCK_EVENT_COUNT_READ_FAILURE(
            -2003,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.LOCK_EVENT_COUNT_READ),
                "Failed to read the number of unread lock events.",
                USER_ACTION_GENERAL_STEPS_WHEN_FAILURE_OCCURS
            )
        ),

        LOCK_EVENT_READ_FAILURE(
            -2004,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.LOCK_EVENT_READ),
                "Failed to read lock events.",
                USER_ACTION_GENERAL_STEPS_WHEN_FAILURE_OCCURS
            )
        ),

        HANDSHAKE_KEY_WRITE_FAILURE(
            -2005,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.HANDSHAKE_KEY_WRITE),
                "Failed to write the handshake key to the device.",
                USER_ACTION_GENERAL_STEPS_WHEN_FAILURE_OCCURS
            )
        ),

        HANDSHAKE_KEY_DELETE_FAILURE(
            -2006,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.HANDSHAKE_KEY_DELETE),
                "Failed to delete the handshake key from the device.",
                USER_ACTION_GENERAL_STEPS_WHEN_FAILURE_OCCURS
            )
        ),

        /**
         * Also lists two sources. Its action text addresses the developer calling the user
         * creation api rather than the end user.
         */
        UNVERIFIED_USER_CREATION_FAILURE(
            -2007,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(
                    InternalOperationErrorSource.BAD_DATA,
                    InternalOperationErrorSource.USER_CREATION
                ),
                "Could not create user",
                "Make sure you are providing the correct data to the user creation api."
            )
        ),

        /**
         * General failure for a lock command. It shares the LOCK_OPERATION source with
         * LOCK_UNKNOWN_ERROR.
         */
        LOCK_OPERATION_COMMAND_FAILURE(
            -3001,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.LOCK_OPERATION),
                "Failure occurred while attempting to send a command to the lock",
                "Please contact dev support for assistance."
            )
        ),

        /**
         * Carries the same description and action text as LOCK_OPERATION_COMMAND_FAILURE. Only the
         * -3002 code, the name and its own BLUETOOTH_STATE_CLOSED source tell the two apart.
         */
        BLUETOOTH_STATE_CLOSED(
            -3002,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.BLUETOOTH_STATE_CLOSED),
                "Failure occurred while attempting to send a command to the lock",
                "Please contact dev support for assistance.")
        ),

        /**
         * The only non-negative code. AugustError.fromDeviceResponse returns this entry whenever
         * reading the device JSON throws, with its userMessageAction as the message, so such a
         * failure surfaces with code 0 and codeStr "LOCK_UNKNOWN_ERROR".
         */
        LOCK_UNKNOWN_ERROR(
                0,
                InternalOperationErrorProperties(
                        InternalOperationErrorKey.INTERNAL_FAILURE,
                        immutableListOf(InternalOperationErrorSource.LOCK_OPERATION),
                        "An unknown error has occurred with the device",
                        "Please contact dev support for assistance.")
        ),

        /**
         * From here on, each -4xxx entry lists a source of the same name. The exceptions are the
         * CREDENTIAL_SYNC_* entries and CREDENTIAL_PIN_LENGTH_INVALID, which use CREDENTIAL_SYNC,
         * with one of them adding API.
         */
        GENERATE_CREDENTIALS_API_FAILED(
            -4001,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.GENERATE_CREDENTIALS_API_FAILED),
                "Failure occurred while attempting Generating credentials for lock",
                "Please contact dev support for assistance."
            )
        ),

        CREDENTIAL_LOAD_INTENT_API_FAILED(
            -4002,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CREDENTIAL_LOAD_INTENT_API_FAILED),
                "Failure occurred while attempting Load Intent credentials for lock",
                "Please contact dev support for assistance."
            )
        ),

        CREDENTIAL_LOAD_COMMIT_FAILED(
            -4003,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CREDENTIAL_LOAD_COMMIT_FAILED),
                "Failure occurred while attempting Credential Load Commit for lock",
                "Please contact dev support for assistance."
            )
        ),

        DELETE_LOAD_INTENT_FAILED(
            -4004,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.DELETE_LOAD_INTENT_FAILED),
                "Failure occurred while attempting Delete Load Intent for lock",
                "Please contact dev support for assistance."
            )
        ),
        DELETE_LOAD_COMMIT_FAILED(
            -4005,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.DELETE_LOAD_COMMIT_FAILED),
                "Failure occurred while attempting Delete Load Commit for lock",
                "Please contact dev support for assistance."
            )
        ),

        CMD_KEYCODE_SET_FAILED(
            -4006,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CMD_KEYCODE_SET_FAILED),
                "Key Code Set Failed on this device",
                "Please contact dev support for assistance."
            )
        ),
        CMD_KEYCODE_SCHEDULE_FAILED(
            -4007,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CMD_KEYCODE_SCHEDULE_FAILED),
                "Keycode Schedule occurred with the device",
                "Please contact dev support for assistance."
            )
        ),
        CMD_KEYCODE_COMMIT_FAILED(
            -4008,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CMD_KEYCODE_COMMIT_FAILED),
                "Keycode Commit Command Failed occurred with the device",
                "Please contact dev support for assistance."
            )
        ),

        /**
         * This entry and the next two reuse the description and action text of
         * CMD_KEYCODE_COMMIT_FAILED. Their codes, -4009 to -4011, their names and their sources
         * are what differ.
         */
        CMD_KEYCODE_COMMIT_FAILED_NO_SPACE(
            -4009,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CMD_KEYCODE_COMMIT_FAILED_NO_SPACE),
                "Keycode Commit Command Failed occurred with the device",
                "Please contact dev support for assistance."
            )
        ),

        CMD_KEYCODE_COMMIT_FAILED_KEYCODE_TIMEOUT(
            -4010,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CMD_KEYCODE_COMMIT_FAILED_KEYCODE_TIMEOUT),
                "Keycode Commit Command Failed occurred with the device",
                "Please contact dev support for assistance."
            )
        ),

        CMD_KEYCODE_COMMIT_FAILED_KEYCODE_SLOT_IN_USE(
            -4011,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CMD_KEYCODE_COMMIT_FAILED_KEYCODE_SLOT_IN_USE),
                "Keycode Commit Command Failed occurred with the device",
                "Please contact dev support for assistance."
            )
        ),
        CMD_KEYCODE_CLEAR_FAILED(
            -4012,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CMD_KEYCODE_CLEAR_FAILED),
                "Keycode Commit Clear Failed occurred with the device",
                "Please contact dev support for assistance."
            )
        ),

        /**
         * Unlike most -4xxx entries, its action text tells the caller how to correct the input, by
         * supplying a lock id.
         */
        CREDENTIAL_SYNC_LOCK_ID_UNKNOWN(
            -4013,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CREDENTIAL_SYNC),
                "Lock id was not given to sync lock.",
                "Please provide a lock id in order to sync the lock credentials."
            )
        ),

        /**
         * Lists both CREDENTIAL_SYNC and API as sources, and its action text asks for
         * connectivity, as API_FAILURE's does.
         */
        CREDENTIAL_SYNC_LOAD_CREDENTIALS_FAILED(
            -4014,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(
                    InternalOperationErrorSource.CREDENTIAL_SYNC,
                    InternalOperationErrorSource.API
                ),
                "Could not load the credentials from the server.",
                "Please make sure you are connected to the Internet and try again."
            )
        ),

        CREDENTIAL_SYNC_FAILED(
            -4014,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CREDENTIAL_SYNC),
                "One or all credentials that needed to be synced failed.",
                "Please try to sync again.  If problem persists, please contact Customer Support."
            )
        ),

        /**
         * Describes a setting or capability that needs no update, yet it is built like every other
         * entry, with a negative code and the INTERNAL_FAILURE key.
         */
        NO_UPDATE_NEEDED(
            -5001,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.SETTING_WRITE),
                "The setting or capability does not require any updates.",
                "Please make sure that the device type for update is appropriate"
            )
        ),

        /**
         * The only -6xxx entry, attributed to SETTING_WRITE. Its action text sends the user to the
         * door-sense calibration flow.
         */
        LOCK_HANDING_NOT_SUPPORTED(
            -6001,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.SETTING_WRITE),
                "Lock Handing is not Supported for the Lock you are using.",
                "Please make sure that you calibrate your Lock using Door-Sense Calibration Flow"
            )
        ),

        /**
         * Declared last although numbered -4015, so it comes after -6001 in values(). It lists
         * CREDENTIAL_SYNC as its source, and the semicolon after it ends the entry list so the
         * members can follow.
         */
        CREDENTIAL_PIN_LENGTH_INVALID (
            -4015,
            InternalOperationErrorProperties(
                InternalOperationErrorKey.INTERNAL_FAILURE,
                immutableListOf(InternalOperationErrorSource.CREDENTIAL_SYNC),
                "One or all credentials that needed to be synced failed.",
                "Credential PIN length is invalid."
            )
        );

        /**
         * errorString is the enum name, so renaming an entry changes the string code seen by
         * anything that compares codeStr or errorString.
         */
        override val errorString: String
            get() = name

        /**
         * externalCode and internalCode both return the same private constructor value; there is
         * no separate mapping between the two.
         */
        override val externalCode: Int
            get() = code

        override val internalCode: Int
            get() = code
    }

    /**
     * Plain holder for an entry's metadata. As a regular class rather than a data class, it has
     * identity equality, so two instances with equal fields compare unequal.
     */
    class InternalOperationErrorProperties(
        override val errorKey: InternalOperationErrorKey,
        override val possibleErrorSources: List<InternalOperationErrorSource>,
        override val description: String,
        override val userMessageAction: String
    ) :
        ErrorProperties<InternalOperationErrorKey, InternalOperationErrorSource>

    /**
     * Has one value, and every entry in the table above uses it.
     */
    enum class InternalOperationErrorKey : ErrorKey {
        INTERNAL_FAILURE
    }

    /**
     * Values name where a failure may come from. One entry can list several, and several entries
     * can share one.
     */
    enum class InternalOperationErrorSource :
        ErrorSource {

        API,
        BAD_DATA,
        USER_CREATION,
        SETTING_WRITE,
        SETTING_READ,
        SEND_COMMAND,
        LOCK_EVENT_COUNT_READ,
        LOCK_EVENT_READ,
        HANDSHAKE_KEY_WRITE,
        HANDSHAKE_KEY_DELETE,
        LOCK_OPERATION,
        BLUETOOTH_STATE_CLOSED,
        GENERATE_CREDENTIALS_API_FAILED,
        CREDENTIAL_LOAD_INTENT_API_FAILED,
        CMD_KEYCODE_SET_FAILED,
        CMD_KEYCODE_SCHEDULE_FAILED,
        CMD_KEYCODE_COMMIT_FAILED,
        CMD_KEYCODE_COMMIT_FAILED_NO_SPACE,
        CMD_KEYCODE_COMMIT_FAILED_KEYCODE_SLOT_IN_USE,
        CMD_KEYCODE_COMMIT_FAILED_KEYCODE_TIMEOUT,
        CREDENTIAL_LOAD_COMMIT_FAILED,
        DELETE_LOAD_INTENT_FAILED,
        DELETE_LOAD_COMMIT_FAILED,
        CMD_KEYCODE_CLEAR_FAILED,
        CREDENTIAL_SYNC,
        CREDENTIAL_PIN_LENGTH_INVALID
    }

    companion object {
        /**
         * Shared by the four lock-event and handshake-key entries, LOCK_EVENT_COUNT_READ_FAILURE
         * through HANDSHAKE_KEY_DELETE_FAILURE.
         */
        private const val USER_ACTION_GENERAL_STEPS_WHEN_FAILURE_OCCURS =
            ("Please make sure the device is close by, it is powered on, and bluetooth is active " +
                    "on your handheld device before trying again. Please contact dev support if problem persists for further help.")
    }
}
