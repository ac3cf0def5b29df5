/*
 * Reduces the source to one value delivered through onSuccess: the only emitted item, or
 * defaultValue when the source completes without any. A second item disposes the upstream and
 * fails with IllegalArgumentException; an empty source with a null default fails with
 * NoSuchElementException. The done flag makes later signals be ignored, except errors, which go to
 * yl.a_2.p.
 */
package reactive.ops;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.NoSuchElementException;

public final class SingleDefaultValue extends hl.q_2 {

    final hl.m_2 source;
    final Object defaultValue;

    public SingleDefaultValue(hl.m_2 source, Object defaultValue) {
        this.source = source;
        this.defaultValue = defaultValue;
    }

    /**
     * Each subscription gets its own observer, so value and done are never shared between
     * subscribers.
     */
    @Override
    public void e(hl.r_2 observer) {
        source.subscribe(new DefaultValueObserver(observer, defaultValue));
    }

    static final class DefaultValueObserver implements hl.o_2, il.b_2 {
        final hl.r_2 downstream;
        final Object defaultValue;

        il.b_2 upstream;

        /**
         * Null means no item has been seen yet.
         */
        Object value;

        boolean done;

        DefaultValueObserver(hl.r_2 actual, Object defaultValue) {
            this.downstream = actual;
            this.defaultValue = defaultValue;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }


        @Override
        public void onSubscribe(il.b_2 d) {
            // Only the first Disposable is kept, and downstream receives this observer so
            // disposing it reaches the upstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        /**
         * E.g. items A then B: A is stored, B sets done, disposes the upstream and fails
         * downstream, and the later onComplete is ignored.
         */
        @Override
        public void onNext(Object t) {
            if (done) {
                return;
            }
            if (value != null) {
                done = true;
                upstream.dispose();
                downstream.onError(new IllegalArgumentException("Sequence contains more than one element!"));
                return;
            }
            value = t;
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                yl.a_2.p(t);
            } else {
                done = true;
                downstream.onError(t);
            }
        }

        /**
         * E.g. empty source with default 5 gives onSuccess(5); value is cleared before delivery so
         * the observer drops its reference.
         */
        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            Object v = value;
            value = null;
            if (v == null) {
                v = defaultValue;
            }
            if (v != null) {
                downstream.onSuccess(v);
            } else {
                downstream.onError(new NoSuchElementException());
            }
        }
    }
}
