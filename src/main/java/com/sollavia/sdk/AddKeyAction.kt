package com.sollavia.sdk

import com.sollavia.sdk.core.responses.AddKeyDelegate
import com.sollavia.sdk.domain.response.AddKeyResponse
import com.sollavia.sdk.domain.response.error.AddKeyError

internal class AddKeyAction(
    private val impl: SollaviaSDKImpl,
    private val keyName: String,
    private val options: Map<String, String>,
    private val delegate: AddKeyDelegate
)  {

    operator fun invoke() {
        // This path reports through AddKeyResponse with its own NOT_STARTED type, not the shared
        // SollaviaError SDK_NOT_STARTED used elsewhere.
        impl.accessInteractor?.addKey(keyName, options, delegate) ?: delegate.addKeyComplete(
            AddKeyResponse.Error(
                AddKeyError(
                    AddKeyError.ErrorType.NOT_STARTED,
                    "Interactor is not initialized"
                )
            )
        )
    }

}
