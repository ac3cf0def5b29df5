/*
 * Defines the exception for refused operations and the catalogue of lock error codes behind it.
 * Each OperationErrorCode ties a lock error string to a negative internal code, an HTTP status,
 * and properties giving the key, the source, a description and a user action. resolveErrorString
 * turns the string from a reply's payload into its code through a lazily built lookup, and falls
 * back to UNKNOWN_ERROR when nothing matches.
 */
package com.tallevo.error

import com.tallevo.util.immutableListOf

/**
 * An operation that the server or the lock refused. [code] is the HTTP code of a server error, or
 * the code of the lock's error string (see [OperationErrorCode]).
 */
class AugustOperationException(
    code: Int,
    codeStr: String?,
    msg: String,
    cause: Throwable? = null
) : AugustError(
    code,
    codeStr,
    msg,
    cause
) {

    /**
     * The errors that a lock answers with, by the error string of its reply's payload.
     */
    enum class OperationErrorCode(
        override val internalCode: Int,
        val httpCode: Int,
        override val errorString: String,
        override val properties: OperationErrorProperties
    ) : ErrorCode<OperationErrorKey, OperationErrorSource, OperationErrorProperties> {

        /**
         * The fallback for unmatched strings. Internal codes count down from -7000, one per entry,
         * through -7003.
         */
        UNKNOWN_ERROR(
            -7000,
            500,
            "UNKNOWN_ERROR",
            OperationErrorProperties(
                OperationErrorKey.OPERATION_FAILURE,
                immutableListOf(OperationErrorSource.LOCK),
                "The lock answered with an error that is not known.",
                "Please try again. Please contact dev support if problem persists for further help."
            )
        ),

        /**
         * The lock's string, COMM_INVALID_PARAM, differs from the constant's name, and
         * resolveErrorString is given the lock's string.
         */
        INVALID_PARAMETER(
            -7001,
            400,
            "COMM_INVALID_PARAM",
            OperationErrorProperties(
                OperationErrorKey.OPERATION_FAILURE,
                immutableListOf(OperationErrorSource.LOCK),
                "The lock refused a parameter of the command.",
                "Please check the value and try again."
            )
        ),

        /**
         * A busy lock maps to HTTP 409, and its user action asks for a retry after a pause.
         */
        LOCK_BUSY(
            -7002,
            409,
            "COMM_BUSY",
            OperationErrorProperties(
                OperationErrorKey.OPERATION_FAILURE,
                immutableListOf(OperationErrorSource.LOCK),
                "The lock is busy with another command.",
                "Please wait a moment and try again."
            )
        ),

        /**
         * A key the lock rejects maps to HTTP 401.
         */
        NOT_AUTHORIZED(
            -7003,
            401,
            "COMM_NOT_AUTHORIZED",
            OperationErrorProperties(
                OperationErrorKey.OPERATION_FAILURE,
                immutableListOf(OperationErrorSource.LOCK),
                "The lock did not accept this user's key.",
                "Please make sure you still have access to this lock."
            )
        );

        /**
         * Outside callers see the internal code unchanged, e.g. -7002 for LOCK_BUSY.
         */
        override val externalCode: Int
            get() = internalCode

        companion object {
            /**
             * Built on the first resolveErrorString call rather than when the enum loads. Kotlin's
             * default lazy initializes it once, even under concurrent first calls.
             */
            private val byErrorString by lazy { ErrorStringMapProvider() }

            /**
             * An error string that no code carries resolves to UNKNOWN_ERROR.
             */
            fun resolveErrorString(errorString: String): OperationErrorCode =
                byErrorString[errorString] ?: UNKNOWN_ERROR
        }
    }

    /**
     * Plain holder for the four properties that ErrorProperties requires; each code builds its own
     * instance.
     */
    class OperationErrorProperties(
        override val errorKey: OperationErrorKey,
        override val possibleErrorSources: List<OperationErrorSource>,
        override val description: String,
        override val userMessageAction: String
    ) : ErrorProperties<OperationErrorKey, OperationErrorSource>

    /**
     * Every code shown uses this single key.
     */
    enum class OperationErrorKey : ErrorKey {
        OPERATION_FAILURE
    }

    /**
     * Every code shown names the lock as its only possible source.
     */
    enum class OperationErrorSource : ErrorSource {
        LOCK
    }
}
