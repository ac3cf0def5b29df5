/*
 * Couples one coroutine to one CompletableFuture. The a_2 overrides H0 and I0 complete the future
 * exceptionally or normally. As the future's handle callback, apply passes the outcome to
 * onCompletion.
 */
package app.ble.futures;

import analytics.pairs.u_2;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.a_2;
import kotlinx.coroutines.t1_2;

final class FutureCompletionHandler extends a_2 implements BiFunction {
    private final CompletableFuture future;

    public FutureCompletionHandler(CoroutineContext coroutineContext, CompletableFuture completableFuture) {
        super(coroutineContext, true, true);
        this.future = completableFuture;
    }

    @Override
    protected void H0(Throwable th, boolean z) {
        // The boolean is unused, and completing a future that is already done has no effect.
        this.future.completeExceptionally(th);
    }

    @Override
    protected void I0(Object obj) {
        this.future.complete(obj);
    }

    public void onCompletion(Object result, Throwable error) {
        t1_2.a_2.a(this, null, 1, null);
    }

    @Override
    public Object apply(Object result, Object error) {
        // handle supplies the exception as the second argument, so this cast holds.
        onCompletion(result, (Throwable) error);
        return u_2.a;
    }
}
