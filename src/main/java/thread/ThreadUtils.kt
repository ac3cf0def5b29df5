package thread

/**
 * Creates a thread.
 * @param start if true, starts the thread immediately; default true.
 * @param daemon if true, makes thread a daemon, default false.
 * @param name specifies name of thread, null if no name.
 * @param priority if > 0, gives thread priority.
 * @return the created thread.
 */
fun startThread(
    start: Boolean = true,
    daemon: Boolean = false,
    loader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit,
): Thread =
    object : Thread() {
        override fun run() = block()
    }.also {
        if (daemon) it.isDaemon = true
        // Values of 0 or below keep the default priority. Thread rejects anything above
        // MAX_PRIORITY.
        if (priority > 0) it.priority = priority
        if (name != null) it.name = name
        if (loader != null) it.contextClassLoader = loader
        // With start false, the caller must start the returned thread.
        if (start) it.start()
    }
