package com.sollavia.sdk

import com.sollavia.sdk.core.responses.LogoutDelegate
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.error.RegisterError

/**
 * Logs the wallet out
 *
 *
 * @param sdk The SDK instance
 * @param delegate Required callback with status of operation
 *
 */
suspend fun logOut(sdk: SollaviaSDKImpl, delegate: LogoutDelegate) {
    if (sdk.registerInteractor != null) {
        sdk.registerInteractor?.logout(delegate)
    } else {
        // As in initRegister, a missing register interactor is reported as a RegisterResponse
        // NOT_STARTED error. Logout still completes with a callback.
        delegate.logoutDidComplete(
            RegisterResponse.Error(
                RegisterError(
                    RegisterError.ErrorType.NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }
}
