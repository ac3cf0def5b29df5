/*
 * Outcomes of Wi-Fi provisioning and disconnect: success and unknown are singletons, while the
 * error cases carry a message string.
 */
package com.tallevo.wifiProvisioning.models.managers

sealed interface WifiProvisioningState {
    object WifiProvisioningSuccess : WifiProvisioningState
    object DisconnectWifiSuccess : WifiProvisioningState
    object WifiProvisioningStateUnknown : WifiProvisioningState
    data class WifiProvisioningError(val error: String) : WifiProvisioningState
    data class DisconnectWifiError(val error: String) : WifiProvisioningState
}
