/*
 * Asks the SDK's access interactor to activate all keys and, when that path is unavailable,
 * completes the given ActivateKeysDelegate itself with an SDK_NOT_STARTED error.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

internal class ActivateAllKeysAction(
    private val impl: SollaviaSDKImpl,
    private val delegate: ActivateKeysDelegate
) {
    operator fun invoke() {
        // The error branch runs when this safe call yields null, as it does when accessInteractor
        // is null; the callback then fires synchronously on the calling thread.
        impl.accessInteractor?.activateAllKeys(delegate) ?: delegate.activateKeysComplete(
            SollaviaResponse.Error(
                sollaviaError = SollaviaError(
                    SollaviaError.ErrorType.SDK_NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }

}
