/*
 * Asks the access interactor to deactivate all audit logs files and report through a
 * DeactivateAuditLogsFilesDelegate; if the safe call yields null, as with no interactor, the
 * delegate is completed synchronously with an SDK_NOT_STARTED error.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.DeactivateAuditLogsFilesDelegate
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

internal class DeactivateAllAuditLogsFilesAction(
    private val impl: SollaviaSDKImpl,
    private val delegate: DeactivateAuditLogsFilesDelegate
) {

    operator fun invoke() {
        // No key is passed, so this action holds only the SDK reference and the delegate.
        impl.accessInteractor?.deactivateAllAuditLogsFiles(delegate)
            ?: delegate.deActivateAuditLogsFilesComplete(
                SollaviaResponse.Error(
                    sollaviaError = SollaviaError(
                        SollaviaError.ErrorType.SDK_NOT_STARTED,
                        "Interactor is not initialized"
                    )
                )
            )
    }

}
