package app.logging2

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers that repositories and view models run on, handed in so that tests can replace
 * them. Callers read the I/O one under several names; all of them give io().
 */
interface DispatcherProvider {
    fun io(): CoroutineDispatcher

    fun main(): CoroutineDispatcher

    val io: CoroutineDispatcher get() = io()

    val dispatcher: CoroutineDispatcher get() = io()

    fun ioDispatcher(): CoroutineDispatcher = io()

    /** Where a background job is launched from before it switches to io(). */
    fun launchContext(): CoroutineContext = main()
}
