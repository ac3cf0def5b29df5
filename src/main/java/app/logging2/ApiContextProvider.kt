package app.logging2

/**
 * The logger that repositories and data sources get from Koin. Debug-level calls
 * (debug, logVerbose) go to logDebug, error-level calls (error, logBadResponse) to logError.
 */
interface ApiContextProvider {
    fun logDebug(vararg objects: Any?)

    fun logError(vararg objects: Any?)

    fun debug(vararg objects: Any?) = logDebug(*objects)

    fun logVerbose(vararg objects: Any?) = logDebug(*objects)

    fun error(vararg objects: Any?) = logError(*objects)

    fun logBadResponse(vararg objects: Any?) = logError(*objects)
}
