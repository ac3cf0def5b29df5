/*
 * Declares an untyped queue contract of offer, poll, clear and isEmpty, with elements handled as
 * Object.
 */
package reactive;

public interface SimpleQueue {
    boolean offer(Object value);

    void clear();

    boolean isEmpty();

    Object poll();
}
