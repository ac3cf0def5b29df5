/*
 * Coroutine exception handler for the synchronizing scope that logs each uncaught exception and
 * its stack trace at debug level without rethrowing.
 */
package app.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.Logger2

public class SynchronizingExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger2.forest.debug(
            "EXCEPTION WAS CAUGHT BY CoroutineExceptionHandler: scope=SynchronizingScope coroutineContext=$context throwable=$exception"
        )
        // Only this throwable's own frames are printed, one per line; its causes are not.
        Logger2.forest.debug("${exception.stackTrace.joinToString("\n")}")
    }
}
