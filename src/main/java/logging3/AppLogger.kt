/*
 * Every public method funnels into the private write, which builds one line and passes it to the
 * log4j logger for this instance's category. The constructor is private, so the companion's eight
 * instances are the only ones. Its many accessors are aliases that return those same objects:
 * every name for an area logs into one category. Verbose maps to TRACE; the warning names map to
 * WARN and the error names to ERROR.
 */
package logging3

import android.content.Context
import org.apache.log4j.Level
import org.apache.log4j.Logger
import java.io.File

/**
 * The app's log, one log4j category per area (core, ui, call, network, auth, ble, error, general).
 * ElnoRelApplication configures log4j (the log file of [getLogFile] and logcat); each line is
 * "tag: message". The accessors below are the names under which the callers reach each area.
 */
class AppLogger private constructor(val category: String) {

    /**
     * Looked up on each use; log4j returns the same logger for a given name, so configuration set
     * at startup applies.
     */
    private val log: Logger get() = Logger.getLogger(category)

    /**
     * "tag: parts joined by spaces"; a Throwable as the last part goes to log4j as the throwable
     * (and stands as the text when it is the only part).
     */
    private fun write(level: Level, tag: String?, parts: Array<out Any?>) {
        // Only a Throwable in the last position counts as the throwable; a Throwable anywhere else
        // is just joined as text.
        val t = parts.lastOrNull() as? Throwable
        // For parts ("open", 3, ex) the text is "open 3" and ex is passed on. For (ex) alone the
        // joined text is empty, so ex.toString() is used. A null part joins as "null".
        val text = (if (t != null) parts.dropLast(1) else parts.asList()).joinToString(" ").ifEmpty { t?.toString().orEmpty() }
        // With no parts the line is only the tag, or an empty line when the tag is null.
        log.log(level, if (parts.isEmpty()) tag.orEmpty() else "$tag: $text", t)
    }

    /**
     * Trace is log4j's lowest level, so these lines appear only when the category allows TRACE.
     */
    fun logVerbose(tag: String?, vararg message: Any?) = write(Level.TRACE, tag, message)
    fun logDebug(tag: String?, vararg message: Any?) = write(Level.DEBUG, tag, message)
    fun logInfo(tag: String?, vararg message: Any?) = write(Level.INFO, tag, message)
    fun logWarningMessage(tag: String?, vararg message: Any?) = write(Level.WARN, tag, message)
    fun logErrorMessage(tag: String?, vararg message: Any?) = write(Level.ERROR, tag, message)
    fun logError(tag: String?, vararg message: Any?) = write(Level.ERROR, tag, message)
    fun logWarning(tag: String?, vararg message: Any?) = write(Level.WARN, tag, message)
    /**
     * Appends t after the message parts so that write picks it up as the throwable; a null t adds
     * nothing.
     */
    fun logWarning(t: Throwable?, tag: String?, vararg message: Any?) = write(Level.WARN, tag, if (t == null) message else arrayOf(*message, t))

    // One message by name (tag =, message =, throwable =), as some callers pass it.
    fun logDebug(tag: String?, message: String?) = write(Level.DEBUG, tag, arrayOf(message))
    fun logInfo(tag: String?, message: String?) = write(Level.INFO, tag, arrayOf(message))
    fun logWarningMessage(tag: String?, message: String?) = write(Level.WARN, tag, arrayOf(message))
    fun logErrorMessage(tag: String?, message: String?) = write(Level.ERROR, tag, arrayOf(message))
    /**
     * Keeps the throwable last so write hands it to log4j instead of printing it into the text.
     */
    fun logErrorMessage(tag: String?, message: String?, throwable: Throwable?) =
        write(Level.ERROR, tag, if (throwable == null) arrayOf(message) else arrayOf(message, throwable))

    fun verbose(tag: String?, vararg message: Any?) = write(Level.TRACE, tag, message)
    fun debug(tag: String?, vararg message: Any?) = write(Level.DEBUG, tag, message)
    fun info(tag: String?, vararg message: Any?) = write(Level.INFO, tag, message)
    /**
     * log and the public write overload both log at INFO. The overload differs from the private
     * write by taking a String tag first, not a Level.
     */
    fun log(tag: String?, vararg message: Any?) = write(Level.INFO, tag, message)
    fun write(tag: String?, vararg message: Any?) = write(Level.INFO, tag, message)
    fun warn(tag: String?, vararg message: Any?) = write(Level.WARN, tag, message)
    fun warning(tag: String?, vararg message: Any?) = write(Level.WARN, tag, message)
    fun error(tag: String?, vararg message: Any?) = write(Level.ERROR, tag, message)
    fun e(tag: String?, vararg message: Any?) = write(Level.ERROR, tag, message)

    /**
     * Lets callers write logger().info(...) or logger.get().info(...) and still reach this same
     * instance.
     */
    operator fun invoke(): AppLogger = this
    fun get(): AppLogger = this

    /**
     * The eight instances are created once, with the companion; the category names here are the
     * log4j names that configuration must match.
     */
    companion object {
        private val core_ = AppLogger("core")
        private val ui_ = AppLogger("ui")
        private val call_ = AppLogger("call")
        private val network_ = AppLogger("network")
        private val auth_ = AppLogger("auth")
        private val ble_ = AppLogger("ble")
        private val error_ = AppLogger("error")
        private val general_ = AppLogger("general")

        /** The file that ElnoRelApplication gives log4j. */
        @JvmStatic
        fun getLogFile(context: Context): File = File(File(context.filesDir, "logs"), "elnorel.log")

        /**
         * The JvmName keeps this getter from clashing on the JVM with getCoreLogger() below, which
         * would otherwise have the same signature.
         */
        @get:JvmName("coreLoggerValue") val coreLogger get() = core_
        @get:JvmName("coreLogFacadeValue") val coreLogFacade get() = core_
        val core get() = core_
        @JvmStatic fun getCoreLogger() = core_
        @JvmStatic fun getCoreLogFacade() = core_
        @JvmStatic fun getLocalLogger() = core_
        @JvmStatic fun dataSource() = core_

        @get:JvmName("uiLoggerValue") val uiLogger get() = ui_
        @get:JvmName("uiLogFacadeValue") val uiLogFacade get() = ui_
        @JvmStatic fun getUiLogger() = ui_
        @JvmStatic fun getUiLogFacade() = ui_

        @get:JvmName("callLoggerValue") val callLogger get() = call_
        @JvmStatic fun getCallLogger() = call_

        /**
         * No JvmName is needed here, since no function named getNetworkLogger exists.
         */
        val networkLogger get() = network_
        val networkLogFacade get() = network_
        @JvmStatic fun network() = network_

        val authLogger get() = auth_
        @JvmStatic fun bleLogger() = ble_
        val errorLogFacade get() = error_
        @JvmStatic fun errorLogger() = error_

        /**
         * The instance getter would clash with getInstance() without its JvmName; from Java, both
         * reach the general logger.
         */
        @get:JvmName("instanceValue") val instance get() = general_
        @get:JvmName("loggerValue") val logger get() = general_
        val generalLogger get() = general_
        @JvmStatic fun getInstance() = general_
        @JvmStatic fun getLogger() = general_
        fun get() = general_
        @JvmStatic fun g() = general_
        @JvmStatic fun general() = general_
        @JvmStatic fun tagged() = general_
        @JvmStatic fun untagged() = general_
        @JvmStatic fun defaultLogger() = general_
        @JvmStatic fun infoLogger() = general_
    }
}
