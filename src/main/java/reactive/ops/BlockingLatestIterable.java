/*
 * Turns a source into an Iterable whose iterators return the most recent value rather than every
 * value. Each iterator() call subscribes a fresh LatestValueSubscriber seeded with initialValue,
 * which overwrites one volatile slot on every notification. The iterator reads that slot without
 * waiting, so values emitted between two reads are lost, an error is thrown from next, and stored
 * completion makes hasNext return false.
 */
package reactive.ops;

import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.NotificationLite;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class BlockingLatestIterable implements Iterable {
    final hl.m_2 source;

    final Object initialValue;

    public BlockingLatestIterable(hl.m_2 source, Object initialValue) {
        this.source = source;
        this.initialValue = initialValue;
    }

    @Override
    public Iterator iterator() {
        LatestValueSubscriber lvs = new LatestValueSubscriber(initialValue);
        source.subscribe(lvs);
        return lvs.createIterator();
    }

    /**
     * Subscribes to the source and keeps the most recent notification so
     * iterators can pick it up.
     */
    static final class LatestValueSubscriber extends xl.b_2 {

        /**
         * Holds one NotificationLite-encoded value, error or completion; volatile so the iterating
         * thread sees writes from the emitting thread.
         */
        volatile Object latest;

        LatestValueSubscriber(Object latest) {
            // Wrapped as a normal value, so a read before any emission returns initialValue.
            this.latest = NotificationLite.next(latest);
        }

        @Override
        public void onNext(Object t) {
            latest = NotificationLite.next(t);
        }

        @Override
        public void onError(Throwable e) {
            latest = NotificationLite.error(e);
        }

        @Override
        public void onComplete() {
            latest = NotificationLite.complete();
        }

        public Iterator createIterator() {
            return new Iterator() {

                private Object current;

                // Returns true for an error notification too, so the following next() is the call
                // that throws it.
                @Override
                public boolean hasNext() {
                    // pull the most recent notification
                    current = latest;

                    return !NotificationLite.isComplete(current);
                }

                // The finally clears current so every call reads latest afresh; e.g. if 1, 2, 3
                // arrive between two next() calls, the second returns 3, and two calls with
                // nothing new in between return the same value.
                @Override
                public Object next() {
                    try {
                        // if we don't have a current (haven't called hasNext or haven't consumed)
                        if (current == null) {
                            // pull whatever is current
                            current = latest;
                        }
                        if (NotificationLite.isComplete(current)) {
                            throw new NoSuchElementException();
                        }
                        if (NotificationLite.isError(current)) {
                            // The error stays in latest, so every later next() throws it again.
                            throw ExceptionHelper.c(NotificationLite.getError(current));
                        }

                        return NotificationLite.getValue(current);
                    } finally {
                        current = null;
                    }
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException("Read only iterator");
                }
            };
        }
    }
}
