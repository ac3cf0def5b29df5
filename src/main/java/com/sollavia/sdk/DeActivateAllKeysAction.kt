/*
 * Requests deactivation of all keys through the access interactor; when the safe call yields null,
 * as with no interactor, the DeactivateKeysDelegate is completed at once with an SDK_NOT_STARTED
 * error.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

internal class DeActivateAllKeysAction(
    private val impl: SollaviaSDKImpl, private val delegate: DeactivateKeysDelegate
) {
    operator fun invoke() {
        // Same delegate type and callback as the single-key deactivation action.
        impl.accessInteractor?.deActivateAllKeys(delegate) ?: delegate.deActivateKeysComplete(
            SollaviaResponse.Error(
                sollaviaError = SollaviaError(
                    SollaviaError.ErrorType.SDK_NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }

}
