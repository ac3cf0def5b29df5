/*
 * Emitter that rethrows its stored throwable on every emit call instead of delivering the value.
 */
package flow.core;

import kotlin.coroutines.Continuation;

public final class ThrowingEmitter implements FlowEmitter {
    public final Throwable exception;

    public ThrowingEmitter(Throwable th) {
        this.exception = th;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {

        sneakyThrow(this.exception);
        return null;
    }

    /**
     * Casting to the inferred type parameter lets a checked exception escape without a throws
     * clause; a null throwable raises NullPointerException.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {

        throw (T) ex;
    }
}
