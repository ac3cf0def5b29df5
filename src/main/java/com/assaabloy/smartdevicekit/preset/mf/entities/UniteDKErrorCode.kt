/*
 * Base for these error codes: subclasses supply the number, description and optional recovery
 * text, and all share one type string.
 */
package com.assaabloy.smartdevicekit.preset.mf.entities

import errorcode.ErrorCode

abstract class UniteDKErrorCode(override val code: Int, override val description: String, recovery: String?) : ErrorCode {
    override val type: String = ERROR_TYPE
    override val recovery: String? = recovery

    companion object {
        private const val ERROR_TYPE = "UniteDkErrorCode"
    }
}
