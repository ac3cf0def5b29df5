package com.elnorel.elnorel.integration

/**
 * Where a lock provider's session with its SDK stands. `YaleLockProvider` configures the SDK
 * only from [Uninitialized] or [Stopped]; [Error] says why the last attempt failed.
 */
sealed class AccountEvent {
    object Uninitialized : AccountEvent()

    object Initializing : AccountEvent()

    object Initialized : AccountEvent()

    object Stopped : AccountEvent()

    data class Error(val message: String) : AccountEvent()
}
