package com.elnorel.elnorel.utils

import com.elnorel.elnorel.legacy.auth.logout.LogOutManagerImpl
import logging3.AppLogger

/**
 * Logs the user out ([LogOutManagerImpl]'s process: the push token, the session, the caches and
 * the start screen), on request or when the server no longer accepts the session.
 */
class LogOutManager {
    fun startLogOutProcess() = LogOutManagerImpl.startLogOutProcess()

    /** The session was refused (HTTP [statusCode] where known): log out. */
    fun authErrorLogOut(statusCode: Int? = null) {
        AppLogger.core.logWarning("LogOutManager", "Session refused ($statusCode), logging out")
        startLogOutProcess()
    }
}
