/*
 * Requests deactivation of one VirtualKey through the access interactor, reporting to a
 * DeactivateKeysDelegate; with no interactor, that delegate immediately gets an SDK_NOT_STARTED
 * error through deActivateKeysComplete.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.DeactivateKeysDelegate
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.response.SollaviaResponse
import com.sollavia.sdk.domain.response.error.SollaviaError

internal class DeActivateKeyAction(
    private val impl: SollaviaSDKImpl,
    private val key: VirtualKey,
    private val delegate: DeactivateKeysDelegate
) {

    operator fun invoke() {
        // The key is not checked here and the fallback never reads it, so a missing interactor
        // reports the same error for any key.
        impl.accessInteractor?.deActivateKey(key, delegate) ?: delegate.deActivateKeysComplete(
            SollaviaResponse.Error(
                sollaviaError = SollaviaError(
                    SollaviaError.ErrorType.SDK_NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }

}
