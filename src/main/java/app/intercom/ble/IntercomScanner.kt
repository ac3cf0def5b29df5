/*
 * Scan policy for intercoms. buildFilters narrows the platform scan to the service UUID equal to
 * IntercomBleIds.challengeUuid. matches then re-checks that UUID on each result and adds a name
 * check.
 */
package app.intercom.ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import app.scan.AdvertisementPolicy
import java.util.UUID

object IntercomScanner
    : AdvertisementPolicy
{

    val serviceUuid: UUID = IntercomBleIds.challengeUuid

    // --- Scan Matching ------------------------------------------------------------------------------------------------------------

    override fun matches(result: ScanResult): Boolean {
        val serviceOk = result.scanRecord?.serviceUuids?.contains(ParcelUuid(serviceUuid)) == true
        if (!serviceOk) return false

        // The advertised name in the scan record wins; the cached device name is only a fallback.
        val name = result.scanRecord?.deviceName ?: result.device?.name
        // A device with no name passes, while a named one must start with a model prefix.
        return name == null || IntercomBleIds.matchesModelPrefix(name)
    }

    override fun buildFilters(): List<ScanFilter> {
        return listOf(ScanFilter.Builder().setServiceUuid(ParcelUuid(serviceUuid)).build())
    }

}
