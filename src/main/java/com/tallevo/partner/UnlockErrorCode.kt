package com.tallevo.partner

/**
 * Why a partner unlock failed: the server's answer to the token exchange (by HTTP status), a
 * server fault, or the lock's.
 */
enum class UnlockErrorCode {
    PARAMS_IS_INVALID,
    API_KEY_INVALID,
    LOCK_DISABLED,
    LOCK_NOT_READY,
    SERVER_BUSY,
    SERVER_ERROR,
    UNLOCK_ERROR,
    UNKNOWN_ERROR,
}
