package com.bridabex.keyknox.exception

/** @suppress */
open class CloudKeyStorageException(message: String = "CloudKey storage error") : KeyknoxServerException(message)
