/*
 * Gathers every item of the source into one Collection and delivers it as a single success when
 * the source completes. e() asks the supplier for a fresh collection on each subscription, so
 * subscribers never share one. If the supplier throws or returns null, the subscriber gets that
 * error and the source is never subscribed.
 */
package reactive.ops;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.observable.p0_2;

import java.util.Collection;
import java.util.concurrent.Callable;

public final class ToCollectionSingle extends hl.q_2 implements ol.a_2 {
    final hl.m_2 source;

    /**
     * Called once per subscription; the int constructor derives it from defaultCapacityHint.
     */
    final Callable collectionSupplier;

    public ToCollectionSingle(hl.m_2 source, int defaultCapacityHint) {
        this.source = source;
        this.collectionSupplier = Functions.e(defaultCapacityHint);
    }

    public ToCollectionSingle(hl.m_2 source, Callable collectionSupplier) {
        this.source = source;
        this.collectionSupplier = collectionSupplier;
    }

    @Override
    public hl.j_2 b() {
        return yl.a_2.l(new p0_2(source, collectionSupplier));
    }

    @Override
    public void e(hl.r_2 s) {
        Collection collection;

        // A null result is rejected with the message below; any throwable is passed to jl.a_2.a
        // and delivered to s through EmptyDisposable.error.
        try {
            collection = (Collection) nl.a_2.e(collectionSupplier.call(), "The collectionSupplier returned a null collection. Null values are generally not allowed in 2.x operators and sources.");
        } catch (Throwable e) {
            jl.a_2.a(e);
            EmptyDisposable.error(e, s);
            return;
        }

        source.subscribe(new CollectionObserver(s, collection));
    }

    static final class CollectionObserver implements hl.o_2, il.b_2 {
        final hl.r_2 downstream;

        /**
         * Nulled on either terminal signal, so the collection is handed out at most once and the
         * observer drops its reference.
         */
        Collection collection;

        il.b_2 upstream;

        CollectionObserver(hl.r_2 actual, Collection collection) {
            this.downstream = actual;
            this.collection = collection;
        }

        @Override
        public void onSubscribe(il.b_2 d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(Object t) {
            // Items go in the order received, under the collection's own rules, so a Set would
            // merge duplicates.
            collection.add(t);
        }

        @Override
        public void onError(Throwable t) {
            // Items collected so far are discarded and only the error goes downstream.
            collection = null;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            // Read and cleared before onSuccess so the observer no longer holds the delivered
            // collection.
            Collection c = collection;
            collection = null;
            downstream.onSuccess(c);
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

    }
}
