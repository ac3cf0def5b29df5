package com.tallevo.wifiProvisioning.models

/**
 * WiFi Bridge Model
 * @property serverTypeAlias bridge type for server alias
 */
enum class BridgeModel(val serverTypeAlias: String) {
    /**
     * Each constant carries its own alias string, separate from the constant name.
     */
    CONNECT("august-connect"),
    DOORBELL("august-doorbell"),
    LOCK("august-lock")
}
