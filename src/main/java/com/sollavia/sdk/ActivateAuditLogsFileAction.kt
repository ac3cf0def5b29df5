/*
 * Asks the SDK's access interactor to activate audit logs files for one MainKey and report to an
 * ActivateAuditLogsFilesDelegate; with no interactor, the delegate is completed at once with an
 * SDK_NOT_STARTED error.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.ActivateAuditLogsFilesDelegate
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

internal class ActivateAuditLogsFileAction(
    private val impl: SollaviaSDKImpl,
    private val key: MainKey,
    private val delegate: ActivateAuditLogsFilesDelegate
) {

    operator fun invoke() {
        // key and delegate are passed on untouched; when the fallback below is taken, it calls the
        // delegate synchronously on this thread.
        impl.accessInteractor?.activateAuditLogsFiles(key, delegate)
            ?: delegate.activateAuditLogsFilesComplete(
                SollaviaResponse.Error(
                    sollaviaError = SollaviaError(
                        SollaviaError.ErrorType.SDK_NOT_STARTED,
                        "Interactor is not initialized"
                    )
                )
            )
    }

}
