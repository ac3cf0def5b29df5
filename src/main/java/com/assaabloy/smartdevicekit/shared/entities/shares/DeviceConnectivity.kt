package com.assaabloy.smartdevicekit.shared.entities.shares

/** Possible channels to contact a device on */
enum class DeviceConnectivity {
    /**
     * toDKErrorV2 reports UnknownHost errors as unreachable over WIFI.
     */
    BLE,
    WIFI,
    MATTER,
    HOMEKIT,
}
