/*
 * Forwards every static call to Logger2's forest. Short names (v, d, i) and long names (verbose,
 * debug, info) reach the same level. exception is the same call as logThrowableWithMessage.
 * getInstance hands out the app's general logger instead.
 */
package logging

import logging3.AppLogger

/** Static face of [Logger2]'s forest; [getInstance] gives the app log for tag-first calls. */
object Logger {
    @JvmStatic fun verbose(message: String?, vararg args: Any?) = Logger2.forest.verbose(message, *args)
    @JvmStatic fun v(message: String?, vararg args: Any?) = Logger2.forest.verbose(message, *args)
    @JvmStatic fun debug(message: String?, vararg args: Any?) = Logger2.forest.debug(message, *args)
    @JvmStatic fun d(message: String?, vararg args: Any?) = Logger2.forest.debug(message, *args)
    @JvmStatic fun info(message: String?, vararg args: Any?) = Logger2.forest.info(message, *args)
    @JvmStatic fun i(message: String?, vararg args: Any?) = Logger2.forest.info(message, *args)
    /**
     * warn maps to the forest's warning call, not to a method named warn.
     */
    @JvmStatic fun warn(message: String?, vararg args: Any?) = Logger2.forest.warning(message, *args)
    @JvmStatic fun error(message: String?, vararg args: Any?) = Logger2.forest.error(message, *args)
    @JvmStatic fun logThrowableWithMessage(t: Throwable?, message: String?, vararg args: Any?) =
        Logger2.forest.logThrowableWithMessage(t, message, *args)
    @JvmStatic fun exception(t: Throwable?, message: String?, vararg args: Any?) =
        Logger2.forest.logThrowableWithMessage(t, message, *args)

    /**
     * Returns AppLogger's general category, not Logger2, for callers that pass the tag first.
     */
    @JvmStatic fun getInstance(): AppLogger = AppLogger.getInstance()
}
