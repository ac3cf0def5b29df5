/*
 * Sends every log call through a forest that fans it out to each tree in a replaceable array,
 * which starts with one tree writing to Android logcat. Calls pass from the static shorthands
 * through LogForest to each LogTree and then to android.util.Log. Tags are per thread: withTag
 * stores the calling thread's tag in every tree in the array, and LogcatTree reads it when it
 * writes. Nothing clears a tag, so it stays on that thread until set again.
 */
package logging

object Logger2 {
    /**
     * The forest is itself a LogTree but is not in the array; it only dispatches.
     */
    val forest = LogForest()

    @JvmStatic
    @get:JvmName("getTreeArray")
    @Volatile
    var treeArray = arrayOf<LogTree>(LogcatTree())
        private set

    /** The forest under the name that some callers give it. */
    @get:JvmName("getForestAlias")
    val Forest: LogForest get() = forest

    @JvmStatic fun verbose(message: String?, vararg args: Any?) = forest.verbose(message, *args)
    @JvmStatic fun v(message: String?, vararg args: Any?) = forest.verbose(message, *args)
    @JvmStatic fun debug(message: String?, vararg args: Any?) = forest.debug(message, *args)
    @JvmStatic fun d(message: String?, vararg args: Any?) = forest.debug(message, *args)
    /**
     * log writes at debug level.
     */
    @JvmStatic fun log(message: String?, vararg args: Any?) = forest.debug(message, *args)
    @JvmStatic fun info(message: String?, vararg args: Any?) = forest.info(message, *args)
    @JvmStatic fun i(message: String?, vararg args: Any?) = forest.info(message, *args)
    @JvmStatic fun warning(message: String?, vararg args: Any?) = forest.warning(message, *args)
    @JvmStatic fun warn(message: String?, vararg args: Any?) = forest.warning(message, *args)
    @JvmStatic fun w(message: String?, vararg args: Any?) = forest.warning(message, *args)
    @JvmStatic fun error(message: String?, vararg args: Any?) = forest.error(message, *args)
    @JvmStatic fun e(message: String?, vararg args: Any?) = forest.error(message, *args)
    /**
     * With no message, only the throwable is logged, at error level.
     */
    @JvmStatic fun throwable(t: Throwable?, message: String? = null, vararg args: Any?) =
        if (message == null) forest.logThrowable(t) else forest.logThrowableWithMessage(t, message, *args)
    @JvmStatic fun logThrowableWithMessage(t: Throwable?, message: String?, vararg args: Any?) =
        forest.logThrowableWithMessage(t, message, *args)
    /**
     * Returns the forest, so Logger2.tag("X").debug(...) logs under X, and later calls on the same
     * thread keep X.
     */
    @JvmStatic fun tag(tag: String): LogTree = forest.withTag(tag)

    /** Writes to logcat under the thread's tag, or "Logger2" without one. */
    class LogcatTree : LogTree() {
        private fun write(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
            // A null message gives an empty line and no args keeps the message as is. A message
            // containing % is formatted, falling back to the raw text if formatting throws, e.g.
            // ("id=%d", 5) gives "id=5". Otherwise the message and args are joined by spaces, e.g.
            // ("id", 5) gives "id 5".
            val text = when {
                message == null -> ""
                args.isEmpty() -> message
                message.contains('%') -> runCatching { message.format(*args) }.getOrDefault(message)
                else -> (listOf(message) + args).joinToString(" ")
            }
            // The stack trace goes on new lines after the text.
            val line = if (t == null) text else text + "\n" + android.util.Log.getStackTraceString(t)
            // Reads this tree's own per-thread tag, set through LogForest.withTag.
            android.util.Log.println(priority, tag.get() ?: "Logger2", line)
        }

        override fun verbose(message: String?, vararg args: Any?) = write(android.util.Log.VERBOSE, null, message, args)
        override fun debug(message: String?, vararg args: Any?) = write(android.util.Log.DEBUG, null, message, args)
        override fun logThrowable(t: Throwable?) = write(android.util.Log.ERROR, t, null, emptyArray())
        override fun logThrowableWithMessage(t: Throwable?, message: String?, vararg args: Any?) =
            write(android.util.Log.ERROR, t, message, args)
        override fun info(message: String?, vararg args: Any?) = write(android.util.Log.INFO, null, message, args)
        override fun warning(message: String?, vararg args: Any?) = write(android.util.Log.WARN, null, message, args)
        override fun error(message: String?, vararg args: Any?) = write(android.util.Log.ERROR, null, message, args)
    }

    private val trees = mutableListOf<LogTree>()

    abstract class LogTree {
        // Each tree owns its ThreadLocal, so a tag set on one thread is not seen on others.
        val tag = ThreadLocal<String>()
        abstract fun verbose(
            message: String?, vararg args: Any?
        )

        abstract fun debug(
            message: String?, vararg args: Any?
        )

        abstract fun logThrowable(t: Throwable?)

        abstract fun logThrowableWithMessage(
            t: Throwable?, message: String?, vararg args: Any?
        )

        abstract fun info(
            message: String?, vararg args: Any?
        )

        abstract fun warning(
            message: String?, vararg args: Any?
        )

        abstract fun error(
            message: String?, vararg args: Any?
        )
    }

    // Dispatches every call to all trees in the current tree array
    class LogForest : LogTree() {
        override fun verbose(
            message: String?, vararg args: Any?
        ) = treeArray.forEach { it.verbose(message, *args) }

        override fun debug(
            message: String?, vararg args: Any?
        ) = treeArray.forEach { it.debug(message, *args) }

        /**
         * Each tree in the array decides how to render the throwable.
         */
        override fun logThrowable(t: Throwable?) = treeArray.forEach { it.logThrowable(t) }

        override fun logThrowableWithMessage(
            t: Throwable?, message: String?, vararg args: Any?
        ) = treeArray.forEach { it.logThrowableWithMessage(t, message, *args) }

        override fun info(
            message: String?, vararg args: Any?
        ) = treeArray.forEach { it.info(message, *args) }

        override fun warning(
            message: String?, vararg args: Any?
        ) = treeArray.forEach { it.warning(message, *args) }

        override fun error(
            message: String?, vararg args: Any?
        ) = treeArray.forEach { it.error(message, *args) }

        /**
         * Short aliases: log and a map to debug, b to error, h to info.
         */
        fun log(message: String?, vararg args: Any?) = debug(message, *args)
        fun a(message: String?, vararg args: Any?) = debug(message, *args)
        fun b(message: String?, vararg args: Any?) = error(message, *args)
        fun h(message: String?, vararg args: Any?) = info(message, *args)

        fun withTag(tag: String): LogTree {
            // Only trees in the array at this moment get the tag; the forest's own tag and any
            // array set later are untouched.
            treeArray.forEach { it.tag.set(tag) }
            return this
        }
    }
}
