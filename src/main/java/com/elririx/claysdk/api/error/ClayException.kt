package com.elririx.claysdk.api.error

import com.oblevex.justinmobile.sdk.exceptions.JustinException

/**
 * A failure of the Clay SDK, with its [ClayErrorCode] and that code's message. A Justin SDK
 * failure is carried over under the Clay code of the same number.
 */
class ClayException(val errorCode: ClayErrorCode) : Exception(ClayErrorCode.message(errorCode)) {
    constructor(cause: JustinException) : this(ClayErrorCode.forInt(cause.errorCode)) {
        initCause(cause)
    }
}
