/*
 * Wraps a coroutine context, forwards fold, get, minusKey and plus to it unchanged, and carries a
 * Throwable in cause. Because plus and minusKey return the delegate's results, the contexts they
 * produce are no longer wrappers and carry no cause.
 */
package app.flow2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CancellableContextWrapper implements CoroutineContext {
    private final CoroutineContext delegate;

    public final Throwable cause;

    public CancellableContextWrapper(Throwable th, CoroutineContext context) {
        this.delegate = context;
        this.cause = th;
    }

    @Override // kotlin.coroutines.CoroutineContext
    public Object fold(Object initial, Function2 operation) {
        return this.delegate.fold(initial, operation);
    }

    @Override // kotlin.coroutines.CoroutineContext
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.delegate.get(key);
    }

    @Override // kotlin.coroutines.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.delegate.minusKey(key);
    }

    @Override // kotlin.coroutines.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        return this.delegate.plus(context);
    }
}
