/*
 * Requests configuration-file activation for one MainKey through the access interactor, handing it
 * the adapter; with no interactor, SDK_NOT_STARTED goes straight to the adapter's delegateV2. Both
 * routes end at the same V2 callback because the adapter forwards there.
 */
package com.sollavia.sdk

import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

internal class ActivateConfigurationFileAction(
    private val impl: SollaviaSDKImpl,
    private val key: MainKey,
    oldDelegate: ActivateConfigurationFileOldDelegate
) {

    /**
     * Assigned only in init from the constructor argument, which works like a constructor val.
     */
    private val oldDelegate: ActivateConfigurationFileOldDelegate

    init {
        this.oldDelegate = oldDelegate
    }

    operator fun invoke() {
        // The fallback skips the adapter and calls delegateV2 directly, giving the same callback
        // the adapter would forward.
        impl.accessInteractor?.activateConfigurationFiles(key, oldDelegate)
            ?: oldDelegate.delegateV2.activateConfigurationFilesComplete(
                SollaviaResponse.Error(
                    sollaviaError = SollaviaError(
                        SollaviaError.ErrorType.SDK_NOT_STARTED,
                        "Interactor is not initialized"
                    )
                )
            )
    }

}
