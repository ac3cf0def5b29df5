package logging

object Logger2 {
    val forest = LogForest()

    /**
     * Volatile with a private setter: only Logger2 can assign it, and every thread reads the
     * latest array assigned.
     */
    @JvmStatic
    @get:JvmName("getTreeArray")
    @Volatile
    var treeArray = emptyArray<LogTree>()
        private set

    private val trees = mutableListOf<LogTree>()

    abstract class LogTree {
        // Each thread sees its own tag value, so a tag set on one thread does not affect calls
        // made on another.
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
        /**
         * With an empty tree array every call does nothing.
         */
        override fun verbose(
            message: String?, vararg args: Any?
        ) = treeArray.forEach { it.verbose(message, *args) }

        override fun debug(
            message: String?, vararg args: Any?
        ) = treeArray.forEach { it.debug(message, *args) }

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
         * Sets the tag only for the calling thread. Nothing shown clears it, so it stays on later
         * calls from that thread. Returns the forest so a log call can follow.
         */
        fun withTag(tag: String): LogTree {
            treeArray.forEach { it.tag.set(tag) }
            return this
        }
    }
}
