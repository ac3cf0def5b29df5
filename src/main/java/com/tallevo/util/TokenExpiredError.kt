package com.tallevo.util

import java.io.IOException

/**
 * Base exception type for all errors relating to an expired authentication
 * token.
 */
sealed class TokenExpiredError : IOException() {

    /**
     * Through the sealed base this is an IOException, so IOException handlers catch it.
     */
    class TokenExpiredException : TokenExpiredError()
}
