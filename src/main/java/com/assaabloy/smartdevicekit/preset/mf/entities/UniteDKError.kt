/*
 * Wraps device-kit failures as a Throwable that carries a UniteDKErrorCode and a map of extra
 * info. The two secondary constructors pass the message to the primary one, then set the lateinit
 * code and userInfo. An instance built only through the primary constructor leaves both unset, so
 * toString must not be called on it.
 */
package com.assaabloy.smartdevicekit.preset.mf.entities

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import u3.DataError

data class UniteDKError(override var message: String? = null) : Throwable(message) {
    lateinit var code: UniteDKErrorCode
    lateinit var userInfo: Map<String, Any?>

    constructor(
        code: UniteDKErrorCode,
        extra: Map<String, Any?> = emptyMap(),
        message: String? = null
    ) : this(message) {
        this.code = code
        this.userInfo = extra
    }

    /**
     * The message falls back to the "description" entry of userInfo, turned into a string, when
     * dkError.message is null.
     */
    constructor(dkError: DKErrorV2) : this(
        message = dkError.message ?: dkError.userInfo?.get("description")?.toString()
    ) {
        // An EncodeTimeoutError maps to TimeoutToEngage, and every other DKErrorV2 code maps to
        // DeviceKitError.
        this.code = if (dkError.code is DataError.EncodeTimeoutError) {
            TimeoutToEngage.INSTANCE
        } else {
            DeviceKitError.INSTANCE
        }
        this.userInfo = dkError.userInfo ?: mapOf()
    }

    /**
     * Equality and hashCode use only message, so errors that differ in code or userInfo but share
     * a message compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UniteDKError) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        return message?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "[UniteDKError]\n" +
                "- Type: ${code.type}\n" +
                "- Code: ${code.code}\n" +
                "- Message: $message\n" +
                "- Description: ${code.description}\n" +
                "- Recovery: ${code.recovery ?: "None"}\n" +
                "- Additional Info: ${userInfo}"
    }
}
