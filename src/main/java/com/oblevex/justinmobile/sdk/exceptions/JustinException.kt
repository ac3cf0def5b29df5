package com.oblevex.justinmobile.sdk.exceptions

/** A failure of the SDK, told by its numeric error code (4xx device and permission errors, 5xx protocol errors). */
open class JustinException(val errorCode: Int) : Exception("Justin error $errorCode")
