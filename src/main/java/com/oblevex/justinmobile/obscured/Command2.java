/*
 * Base class for a command run through a BleStateNode dispatcher. The command sends events to the
 * dispatcher to be processed or announced, keeps its current state, and records completion with a
 * flag and a one-shot latch. Equality, hashing and printing all rest on a string id built from a
 * static counter and the class name.
 */
package com.oblevex.justinmobile.obscured;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Command2 implements Serializable {

    private BleStateNode dispatcher;
    private  State2 state;

    private Event2 event;

    private final  AtomicBoolean done = new AtomicBoolean(false);

    private final AtomicBoolean started = new AtomicBoolean(false);

    private final CountDownLatch doneLatch = new CountDownLatch(1);

    private final String uniqueId;

    private static volatile long idCounter = 1;

    protected String nextId() {

        return Long.toString(idCounter++);
    }

    public Command2() {

        // Example: if the counter reads 3 when a command of class Foo is built, its id is "3:Foo"
        // and the counter moves to 4.
        uniqueId = nextId() + ":" + getClass().getSimpleName();
    }

    protected void setDispatcher(BleStateNode dispatcher) {

        this.dispatcher = dispatcher;
    }

    public void setState(State2 state) {

        this.state = state;
    }

    /**
     * setDispatcher must run first, or this throws NullPointerException. The same holds for
     * publish.
     */
    public boolean dispatch(Event2 event) {

        return dispatcher.process(event, this);
    }

    void setEvent(Event2 event) {
        this.event = event;
    }

    public void publish(Event2 event) {
        dispatcher.notifyEvent(event, this);
    }


    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        Command2 other = (Command2) obj;
        return uniqueId.equals(other.uniqueId);
    }

    public State2 getState() {
        return state;
    }

    public boolean isDone() {

        return done.get();
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    /**
     * The flag is set before the countdown, so a thread released by the latch already sees isDone
     * as true. A second call changes nothing, because the latch stays at zero.
     */
    protected void markDone() {

        done.set(true);
        doneLatch.countDown();
    }

    @Override
    public String toString() {
        return uniqueId;
    }
}
