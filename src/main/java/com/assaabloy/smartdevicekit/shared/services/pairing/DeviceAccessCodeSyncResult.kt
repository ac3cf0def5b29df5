/*
 * Lists two outcomes: an access code was removed, or the device synced.
 */
package com.assaabloy.smartdevicekit.shared.services.pairing

enum class DeviceAccessCodeSyncResult {
    REMOVED_ACCESS_CODE,
    DEVICE_SYNCED,
}
