/*
 * Redeclares SimpleQueue's poll with the same Object return and no throws clause, and adds nothing
 * else.
 */
package reactive;

public interface PollableQueue extends SimpleQueue {

    @Override
    Object poll();
}
