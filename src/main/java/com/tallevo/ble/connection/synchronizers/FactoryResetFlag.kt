/*
 * Factory reset options, each carrying a distinct power-of-two value, except ResetDefaults at
 * zero.
 */
package com.tallevo.ble.connection.synchronizers

enum class FactoryResetFlag(val params: Int) {
    ResetOfflineKeys(1),
    ResetHomekitKeys(2),
    ResetParamsDefaults(4),
    ResetUnityStorage(8),
    ResetWifi(16),
    ResetRegist(32),
    ResetDefaults(0),

}
