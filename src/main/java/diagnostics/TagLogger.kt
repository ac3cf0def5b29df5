package diagnostics

import logging3.AppLogger

/** Writes to the app log under the name of the class that owns it. */
class TagLogger(owner: Any) {
    private val tag: String = (owner.javaClass.enclosingClass ?: owner.javaClass).simpleName

    fun debug(message: String) = AppLogger.getCoreLogger().logDebug(tag, message)

    fun info(message: String) = AppLogger.getCoreLogger().logInfo(tag, message)

    fun warn(message: String) = AppLogger.getCoreLogger().logWarning(tag, message)
}
