/*
 * Requests activation of one VirtualKey through the SDK's access interactor, reporting to an
 * ActivateKeysDelegate; if the interactor is missing, that delegate gets an SDK_NOT_STARTED error
 * immediately through activateKeysComplete.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.ActivateKeysDelegate
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

internal class ActivateKeyAction(
    private val impl: SollaviaSDKImpl,
    private val key: VirtualKey,
    private val delegate: ActivateKeysDelegate
) {

    operator fun invoke() {
        // A new error object is built on each call that takes the fallback, and it is delivered on
        // the caller's thread.
        impl.accessInteractor?.activateKey(key, delegate) ?: delegate.activateKeysComplete(
            SollaviaResponse.Error(
                sollaviaError = SollaviaError(
                    SollaviaError.ErrorType.SDK_NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }

}
