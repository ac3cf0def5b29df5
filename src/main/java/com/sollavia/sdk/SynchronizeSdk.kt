/*
 * Forwards a synchronize request to the SDK's access interactor, or, when that interactor was
 * never set, reports a NOT_STARTED error straight to the delegate.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.SynchronizeDelegate
import com.sollavia.sdk.domain.response.SynchronizationResponse
import com.sollavia.sdk.domain.response.error.SynchronizeError

internal fun synchronizeSdk(sdkImpl: SollaviaSDKImpl, delegate: SynchronizeDelegate) {
    // accessInteractor is lateinit; an uninitialized one means the SDK has not been started
    val interactor = try {
        sdkImpl.accessInteractor
    } catch (e: UninitializedPropertyAccessException) {
        null
    }
    // The error is delivered synchronously on the caller's thread.
    if (interactor != null) interactor.synchronize(delegate)
    else delegate.synchronizeComplete(
        SynchronizationResponse.Error(
            SynchronizeError(
                SynchronizeError.ErrorType.NOT_STARTED,
                "Interactor is not initialized"
            )
        )
    )
}
