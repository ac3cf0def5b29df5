package bleerror

import app.error3.BleErrorCode

import java.util.LinkedHashMap

/**
 * Extends Error, not Exception, so catch (e: Exception) blocks skip it.
 */
data class DecodingBleError(
    @JvmField val code: BleErrorCode,
    @JvmField val userInfo: LinkedHashMap<*, *>,
) : Error()
