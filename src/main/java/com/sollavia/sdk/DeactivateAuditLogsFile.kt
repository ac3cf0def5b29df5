package com.sollavia.sdk

import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

/**
 * Deactivates the audit logs file on the wallet.
 *
 * @param sdk The SDK instance
 * @param mainKey The main key of the file to deactivate [MainKey]
 * @param delegate Required callback with status of operation
 *
 */

suspend fun deactivateAuditLogsFile(
    sdk: SollaviaSDKImpl,
    mainKey: MainKey,
    delegate: DeactivateAuditLogsFilesDelegate
) {
    if (sdk.accessInteractor != null) {
        sdk.accessInteractor?.deactivateAuditLogsFiles(mainKey, delegate)
    } else {
        // Without an access interactor, the delegate is told through an SDK_NOT_STARTED error
        // instead of receiving nothing. The main key is then never used.
        delegate.deActivateAuditLogsFilesComplete(
            SollaviaResponse.Error(
                SollaviaError(
                    SollaviaError.ErrorType.SDK_NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }
}
