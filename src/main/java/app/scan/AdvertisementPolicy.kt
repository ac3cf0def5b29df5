package app.scan

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult

/**
 * What a BLE scan looks for on behalf of one kind of device: the system scan filters to ask for,
 * and the check that each result must pass.
 */
interface AdvertisementPolicy {
    /** The system filters for this device kind; an empty list asks for an unfiltered scan. */
    fun buildFilters(): List<ScanFilter>

    fun matches(result: ScanResult): Boolean

    val filters: List<ScanFilter> get() = buildFilters()
}
