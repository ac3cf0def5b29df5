/*
 * Passes a confirmation code to the SDK's register interactor; with no register interactor, the
 * ConfirmRegisterDelegate receives a RegisterResponse.Error of type NOT_STARTED rather than a
 * SollaviaResponse.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.ConfirmRegisterDelegate
import com.sollavia.sdk.domain.response.RegisterResponse
import com.sollavia.sdk.domain.response.error.RegisterError

internal class ConfirmRegisterAction(
    private val impl: SollaviaSDKImpl,
    private val code: String,
    private val delegate: ConfirmRegisterDelegate
) {
    operator fun invoke() {
            // code is forwarded as given, with no blank or format check before the interactor sees
            // it.
            impl.registerInteractor?.confirmRegister(code, delegate) ?: delegate.confirmRegisterComplete(
                RegisterResponse.Error(
                    RegisterError(
                        RegisterError.ErrorType.NOT_STARTED,
                        "Interactor is not initialized"
                    )
                )
            )
    }

}
