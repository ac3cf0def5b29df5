/*
 * Feeds each single scan result into the owning scanner's channel. Scan failures are only logged
 * with a decoded error, and batch results are passed to the base class alone.
 */
package app.ble

import app.error.ResponseError
import no.nordicsemi.android.support.v18.scanner.ScanResult
import logging.Logger2
import scanerrors.fromErrorCode
import scanner2.BleChannelScanner
import no.nordicsemi.android.support.v18.scanner.ScanCallback

class ScanCallback2(
    private val owner: BleChannelScanner,
) : ScanCallback() {
    override fun onBatchScanResults(results: MutableList<ScanResult>) {
        super.onBatchScanResults(results)
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        Logger2.error("onScanFailed: ${ResponseError.fromErrorCode(errorCode)}")
    }

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        super.onScanResult(callbackType, result)
        // Uses tryEmit because this callback cannot suspend.
        owner.channel.tryEmit(result)
    }
}
