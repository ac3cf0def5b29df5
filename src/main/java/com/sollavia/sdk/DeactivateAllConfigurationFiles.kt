package com.sollavia.sdk

import com.sollavia.sdk.core.responses.DeactivateConfigurationFilesDelegate
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

/**
 * Deactivates all configuration files on the wallet.
 *
 * @param sdk The SDK instance
 * @param delegate Required callback with status of operation
 *
 */
suspend fun deactivateAllConfigurationFiles(sdk: SollaviaSDKImpl, delegate: DeactivateConfigurationFilesDelegate) {

    // When the access interactor is null, the delegate still gets a completion carrying an
    // SDK_NOT_STARTED error, so the request is never silently dropped.
    if (sdk.accessInteractor != null) {
        sdk.accessInteractor?.deactivateAllConfigurationFiles(delegate)
    } else {
        delegate.deactivateAllConfigurationFilesComplete(
            SollaviaResponse.Error(
                SollaviaError(
                    SollaviaError.ErrorType.SDK_NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }
}
