/*
 * Deactivates all configuration files through the access interactor, passing the adapter so
 * completion arrives at its V2 callback. Without an interactor, that callback receives
 * SDK_NOT_STARTED directly.
 */
package com.sollavia.sdk

import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

suspend fun deactivateAllConfigurationFilesViaOldDelegate(
    sdk: SollaviaSDKImpl,
    oldDelegate: DeactivateAllConfigurationFilesOldDelegate
) {
    if (sdk.accessInteractor != null) {
        sdk.accessInteractor?.deactivateAllConfigurationFiles(oldDelegate)
    } else {
        SollaviaResponse.Error(
            SollaviaError(
                SollaviaError.ErrorType.SDK_NOT_STARTED,
                "Interactor is not initialized"
            )
        ).let { oldDelegate.delegateV2.deactivateConfigurationFilesComplete(it) }
    }
}
