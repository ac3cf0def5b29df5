package app.concurrency

import kotlinx.coroutines.channels.Channel

/**
 * Wrapper for a Channel that allows for a callback when the channel is closed.
 */
class ObservableChannel<E>(
    private val wrapped: Channel<E>
): Channel<E> by wrapped {

    private var closeHandler: ((Throwable?) -> Unit)? = null
    private var closed = false

    fun setCloseHandler(handler: (Throwable?) -> Unit) {
        closeHandler = handler
    }

    /**
     * The handler fires only when this call actually closed the channel, and is then dropped so a
     * later close never fires it again.
     */
    override fun close(cause: Throwable?): Boolean {
        closed = true
        val result = wrapped.close(cause)
        if (result) {
            closeHandler?.invoke(cause)
        }
        // Clean up after close.
        closeHandler = null

        return result
    }
}
