package errors

import app.error3.BleErrorCode
import app.error3.ErrorFactory
import bleerror.DecodingBleError

/**
 * Kinds of BLE decoding failure, by the names that the decoders and the RFID result use.
 */
enum class DecodeErrorCodes(override val code: Int) : BleErrorCode {
    DECODE_FAILED(3),
}

enum class InputErrorCodes(override val code: Int) : BleErrorCode {
    INSUFFICIENT_DATA(5),
}

enum class DataSizeError(override val code: Int) : BleErrorCode {
    LENGTH(6),
}

enum class DataTypeError(override val code: Int) : BleErrorCode {
    TYPE(7),
}

object InsufficientDataLength : BleErrorCode {
    override val code: Int = InputErrorCodes.INSUFFICIENT_DATA.code
}

fun BleErrorCode.createError(message: String? = null, index: Int? = null, dataSize: Int? = null): DecodingBleError =
    ErrorFactory.createError(this, message, index, null, dataSize)
