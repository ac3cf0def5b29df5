package app.error3

/**
 * Why a lock's BLE data could not be read or decoded. A DecodingBleError carries one; the decoders
 * name the kinds below by the words that they use.
 */
interface BleErrorCode {
    val code: Int
}

enum class ErrorKind(override val code: Int) : BleErrorCode {
    OUT_OF_BOUNDS(1),
}

enum class DataErrorKind(override val code: Int) : BleErrorCode {
    INVALID(2),
}

enum class ErrorCategory(override val code: Int) : BleErrorCode {
    DECODING(3),
}

enum class ErrorCode(override val code: Int) : BleErrorCode {
    READ_FAILURE(4),
}

object OutOfBoundsErrorType : BleErrorCode {
    override val code: Int = ErrorKind.OUT_OF_BOUNDS.code
}

object InvalidDataErrorType : BleErrorCode {
    override val code: Int = DataErrorKind.INVALID.code
}
