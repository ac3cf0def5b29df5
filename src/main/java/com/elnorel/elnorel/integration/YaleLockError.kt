package com.elnorel.elnorel.integration

/** Why [YaleLockProvider] cannot serve a Yale lock. */
sealed class YaleLockError(val message: String) {
    /** The lock could not be set up: bad lock details, a missing id, or a lock the SDK does not return. */
    class Initialization(message: String) : YaleLockError(message)
}
