package com.sollavia.sdk

import com.sollavia.sdk.domain.Interface

internal class ActivateInterfaceAction(
    private val impl: SollaviaSDKImpl,
    private val interfaceType: Interface
) {
    operator fun invoke() {
        // Other interface types are ignored, and the call needs an injected utilsInteractor.
        when (interfaceType) {
            Interface.BLE -> impl.utilsInteractor.setBleState(true)
            Interface.NFC_HCE -> impl.utilsInteractor.setNfcState(true)
            else -> { }
        }
    }
}
