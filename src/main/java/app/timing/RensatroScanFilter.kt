/*
 * Scan policy for RensaTro locks: the system filter selects by service-data UUID only, and matches
 * then requires at least 8 bytes of that service data.
 */
package app.timing

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import app.scan.AdvertisementPolicy
import java.util.UUID

object RensatroScanFilter : AdvertisementPolicy {
    private val SERVICE_UUID = RensatroBleCrypto.getServiceUuid()

    override fun buildFilters(): List<ScanFilter> = listOf(
        ScanFilter.Builder()
            .setServiceData(ParcelUuid(serviceUuid()), null, null)
            .build(),
    )

    override fun matches(result: ScanResult): Boolean =
        RensatroBleCrypto.hasServiceData(result.scanRecord)

    fun serviceUuid(): UUID = SERVICE_UUID
}
