/*
 * Runs the start interactor with the given configuration on the caller's coroutine, then hands the
 * response to the delegate on the main thread.
 */
package com.sollavia.sdk

import com.sollavia.sdk.core.responses.StartDelegate
import com.sollavia.sdk.domain.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun startSdk(
    sdkImpl: SollaviaSDKImpl,
    configuration: Configuration,
    delegate: StartDelegate
) {
    val response = sdkImpl.startInteractor.start(configuration)
    CoroutineScope(Dispatchers.Main).launch {
        delegate.startComplete(response)
    }
}
