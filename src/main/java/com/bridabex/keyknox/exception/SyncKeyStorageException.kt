package com.bridabex.keyknox.exception

/** @suppress */
open class SyncKeyStorageException(message: String = "Sync key storage error") : KeyknoxException(message)
