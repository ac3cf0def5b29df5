/*
 * Exposes a source as a blocking Iterator that hands out the newest item of the materialized
 * stream. setNotification keeps one item in an AtomicReference and releases the semaphore only
 * when the slot goes from empty to full, so items arriving while one waits replace it instead of
 * queueing. hasNext blocks on the semaphore, takes the slot and holds it in current until next
 * consumes it.
 */
package reactive.ops;

import io.reactivex.internal.util.ExceptionHelper;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

public final class BlockingObservableIterable implements Iterable {
    final hl.m_2 source;

    public BlockingObservableIterable(hl.m_2 source) {
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        BlockingIterator it = new BlockingIterator();
        hl.j_2.wrap(source).materialize().subscribe(it);
        return it;
    }

    static final class BlockingIterator extends xl.c_2 implements Iterator {

        /**
         * Starts with no permits, so the first hasNext blocks until an item arrives.
         */
        final Semaphore ready = new Semaphore(0);
        final AtomicReference latest = new AtomicReference();

        /**
         * Item taken from the slot but not yet consumed; null means the next hasNext must wait.
         */
        hl.i_2 current;

        public void setNotification(hl.i_2 notification) {
            if (latest.getAndSet(notification) == null) {
                ready.release();
            }
        }

        /**
         * A held item is reused without blocking, so repeated hasNext calls consume nothing. On
         * interrupt it disposes the subscription, stores an item built from the exception in
         * current and rethrows.
         */
        @Override
        public boolean hasNext() {
            if (current != null && current.g()) {
                throw ExceptionHelper.c(current.d());
            }
            if (current == null) {
                try {
                    ready.acquire();
                } catch (InterruptedException ex) {
                    dispose();
                    current = hl.i_2.b(ex);
                    throw ExceptionHelper.c(ex);
                }
                hl.i_2 n = (hl.i_2) latest.getAndSet(null);
                current = n;
                if (n.g()) {
                    throw ExceptionHelper.c(n.d());
                }
            }
            return current.h();
        }

        /**
         * Goes through hasNext, so it can block; clearing current makes the following call wait
         * for a new item.
         */
        @Override
        public Object next() {
            if (hasNext()) {
                Object n = current.e();
                current = null;
                return n;
            }
            throw new NoSuchElementException();
        }

        @Override
        public void onNext(Object t) {
            setNotification((hl.i_2) t);
        }

        /**
         * The materialized stream's own errors are not put in the slot; they go to yl.a_2.p.
         */
        @Override
        public void onError(Throwable e) {
            yl.a_2.p(e);
        }

        @Override
        public void onComplete() {
            // ignoring, handled in the setNotification above
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Read-only iterator.");
        }
    }
}
