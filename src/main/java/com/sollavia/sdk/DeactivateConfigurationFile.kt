package com.sollavia.sdk

import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

/**
 * Deactivates the configuration file on the wallet.
 *
 * @param sdk The SDK instance
 * @param mainKey The main key of the file to deactivate  [MainKey]
 * @param oldDelegate Required callback with status of operation
 *
 */

suspend fun deactivateConfigurationFile(
    sdk: SollaviaSDKImpl,
    mainKey: MainKey,
    oldDelegate: DeactivateConfigurationFileOldDelegate
) {
    if (sdk.accessInteractor != null) {
        sdk.accessInteractor?.deactivateConfigurationFiles(mainKey, oldDelegate)
    } else {
        // Without an access interactor, the error goes directly to delegateV2. That is the same
        // place the wrapper forwards to, so callers see one response path either way.
        SollaviaResponse.Error(
            SollaviaError(
                SollaviaError.ErrorType.SDK_NOT_STARTED,
                "Interactor is not initialized"
            )
        ).let { oldDelegate.delegateV2.deactivateConfigurationFilesComplete(it) }
    }
}
