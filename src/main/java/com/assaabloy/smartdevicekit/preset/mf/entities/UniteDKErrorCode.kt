package com.assaabloy.smartdevicekit.preset.mf.entities

import errorcode.ErrorCode

/**
 * Every subclass shares one type string and has no recovery text.
 */
sealed class UniteDKErrorCode(override val code: Int, override val description: String) : ErrorCode {
    override val type: String = ERROR_TYPE
    override val recovery: String? = null

    companion object {
        private const val ERROR_TYPE = "UniteDkErrorCode"
    }
}
