package scanerrors

import app.error.ResponseError
import no.nordicsemi.android.support.v18.scanner.ScanCallback

/**
 * The scanner's failure code (Nordic's ScanCallback.onScanFailed) as a ResponseError that names
 * it; a code that the scanner does not define keeps its number with "unknown scan error".
 */
fun ResponseError.Companion.fromErrorCode(errorCode: Int): ResponseError =
    ResponseError(
        errorCode,
        when (errorCode) {
            ScanCallback.SCAN_FAILED_ALREADY_STARTED -> "scan already started"
            ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> "application registration failed"
            ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> "internal error"
            ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> "feature unsupported"
            ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES -> "out of hardware resources"
            ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY -> "scanning too frequently"
            else -> "unknown scan error"
        }
    )
