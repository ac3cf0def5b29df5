package com.sollavia.sdk

import com.sollavia.sdk.core.responses.InitRegisterDelegate
import com.sollavia.sdk.domain.ConfirmMethod
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.error.RegisterError

/**
 * Initializes the registration process on the wallet.
 *
 * @param sdk The SDK instance
 * @param walletId The wallet id
 * @param confirmMethod Confirmation method [ConfirmMethod]
 * @param delegate The callback delegate to receive the results. Needs to be a class implementing `InitRegisterDelegate` interface
 *
 */
suspend fun initRegister(
    sdk: SollaviaSDKImpl,
    walletId: String,
    confirmMethod: ConfirmMethod,
    delegate: InitRegisterDelegate
) {
    if (sdk.registerInteractor != null) {
        sdk.registerInteractor?.initRegister(walletId, confirmMethod, delegate)
    } else {
        // Registration calls report the missing register interactor as RegisterError.NOT_STARTED,
        // not SollaviaError. The delegate therefore only handles RegisterResponse types.
        delegate.initRegisterComplete(
            RegisterResponse.Error(
                RegisterError(
                    RegisterError.ErrorType.NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }
}
