package com.sollavia.sdk

import com.sollavia.sdk.domain.Interface

internal class ActivateInterfaceAction(
    private val impl: SollaviaSDKImpl,
    private val interfaceType: Interface
) {
    operator fun invoke() {
        // Other interface types are ignored, and nothing happens if interfaceManager is null.
        when (interfaceType) {
            Interface.BLE -> impl.interfaceManager?.setBleActive(true)
            Interface.NFC_HCE -> impl.interfaceManager?.setNfcHceActive(true)
            else -> { }
        }
    }
}
