/*
 * Throwable that carries an ErrorCode and an optional userInfo map, exposes the code read-only
 * through code, and renders both as a multi-line report in toString.
 */
package com.assaabloy.smartdevicekit.shared.error

import errorcode.ErrorCode

class DKErrorV2(
    private val errorCode: ErrorCode,
    val userInfo: Map<String, Any?>? = null,
    override val message: String? = null,
) : Throwable(message) {
    val code: ErrorCode get() = errorCode

    override fun toString(): String {
        // A missing description or recovery prints None, while a null userInfo prints as null.
        return "[DKError]\n" +
                "- Type: ${code.type}\n" +
                "- Code: ${code.code}\n" +
                "- Description: ${code.description ?: "None"}\n" +
                "- Recovery: ${code.recovery ?: "None"}\n" +
                "- Additional Info: ${userInfo}"
    }
}
