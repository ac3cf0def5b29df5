/*
 * Bridges a coroutine launch to a CompletableFuture. launchAsFuture wraps a new future in a
 * FutureCompletionHandler, registers that handler on the future, then starts the body through it
 * and returns the future at once. The $default variant fills in the context and the start mode
 * when the mask bits ask for them, then delegates.
 */
package app.ble.futures;

import java.util.concurrent.CompletableFuture;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.g0_2;
import kotlinx.coroutines.m0_2;

public abstract class CoroutineFutures {
    public static final CompletableFuture launchAsFuture(m0_2 coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2) {
        // Only non-lazy starts are accepted; a lazy start throws IllegalArgumentException before
        // any future is created.
        if (!coroutineStart.isLazy()) {
            CoroutineContext combinedContext = g0_2.k(coroutineScope, coroutineContext);
            CompletableFuture completableFuture = new CompletableFuture();
            FutureCompletionHandler completionHandler = new FutureCompletionHandler(combinedContext, completableFuture);
            // Registering before the start means that completion of the future, whether by the
            // coroutine or from outside, reaches the handler's apply.
            completableFuture.handle(completionHandler);
            completionHandler.J0(coroutineStart, completionHandler, function2);
            return completableFuture;
        }
        // The message includes the rejected start mode's string form.
        throw new IllegalArgumentException(coroutineStart + " start is not supported");
    }

    /**
     * The bits of mask choose the defaults. Bit 1 gives an empty context and bit 2 gives DEFAULT
     * start, so mask = 3 applies both.
     */
    public static CompletableFuture launchAsFuture$default(m0_2 coroutineScope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int mask, Object marker) {
        if ((mask & 1) != 0) {
            coroutineContext = EmptyCoroutineContext.INSTANCE;
        }
        if ((mask & 2) != 0) {
            coroutineStart = CoroutineStart.DEFAULT;
        }
        return launchAsFuture(coroutineScope, coroutineContext, coroutineStart, function2);
    }
}
