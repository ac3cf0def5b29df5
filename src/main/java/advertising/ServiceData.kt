package advertising

import android.bluetooth.le.ScanResult

/** True when the advertisement carries service data for any service UUID. */
fun hasServiceData(result: ScanResult): Boolean = !result.scanRecord?.serviceData.isNullOrEmpty()

/** The first service data of the advertisement as uppercase hex, or null when it has none. */
fun extractServiceDataHex(result: ScanResult): String? {
    val data = result.scanRecord?.serviceData?.values?.firstOrNull() ?: return null
    return data.joinToString("") { "%02X".format(it.toInt() and 0xFF) }
}
