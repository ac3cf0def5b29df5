package app.concurrency

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.io.Closeable
import java.util.concurrent.Executors

/**
 * Owns a single-thread coroutine dispatcher and shuts it down on the first close.
 */
class SingleThreadDispatcherHolder : Closeable {

    private var closed = false

    private val dispatcher = Executors.newSingleThreadExecutor()
        .asCoroutineDispatcher()

    fun getDispatcher(): CoroutineDispatcher = dispatcher

    /**
     * Only the first call shuts the executor thread down; later calls do nothing.
     */
    override fun close() {
        if (!closed) {
            dispatcher.close()
            closed = true
        }
    }
}
