package com.sollavia.sdk

/**
 * Removes all stored logs and error logs.
 * */
suspend fun removeAllLogs(sdk: SollaviaSDKImpl) {
    // Both clears are skipped silently when logsInteractor is null.
    sdk.logsInteractor?.clearErrorLogs()
    sdk.logsInteractor?.clearLogs()
}
