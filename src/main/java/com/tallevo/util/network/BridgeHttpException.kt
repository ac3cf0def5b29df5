/*
 * Names three bridge HTTP error cases and their status codes: 409, 462 and 463.
 */
package com.tallevo.util.network

internal enum class BridgeHttpException(val errorCode: Int) {
    HTTP_ALREADY_REGISTER_409(409),
    HTTP_OVERRIDE_SETUP_462(462),
    HTTP_ALREADY_SETUP_463(463)
}
