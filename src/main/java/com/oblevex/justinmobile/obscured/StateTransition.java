/*
 * Describes a state-machine transition from one state to another on an event, marked as external
 * or not. Every transition built is added to a list kept per thread, and drainPending returns that
 * list and clears it, so code can collect the transitions created on its thread. The constructor
 * does not set the source state; chainWith sets it on the given transitions to this transition's
 * target. Equality and hashing use only the event and the source state.
 */
package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.List;

public final class StateTransition {

    private static ThreadLocal pendingTransitions = new ThreadLocal();
    private State2 stateFrom;
    private  Event2 event;
     private State2 stateTo;
     private  boolean external;


    protected StateTransition(Event2 event, State2 stateTo, boolean external) {

         this.event = event;
        this.stateTo = stateTo;
         this.external = external;
         registerPending(this);
     }

    /**
     * Returns null if no transition has been built on this thread since the last drain.
     */
    protected static List drainPending() {

        List value = (List) pendingTransitions.get();
        pendingTransitions.remove();
        return value;
    }

    private static void registerPending(StateTransition impl) {

        List value = (List) pendingTransitions.get();
        if (value == null) {
            value = (List) (new ArrayList());
            pendingTransitions.set(value);
        }
        value.add(impl);
    }

    public StateTransition chainWith(StateTransition... transitions) {

        for (StateTransition transition : transitions) {
            // Example: a.chainWith(b, c) makes b and c start from a's target state, then returns
            // a, so calls can be nested.
            transition.setStateFrom(stateTo);
        }

        return this;
    }

    protected void setStateFrom(State2 state) {
        this.stateFrom = state;
    }

    public Event2 getEvent() {
        return event;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (StateTransition.class == (obj != null ? obj.getClass() : null)) {
            StateTransition other = (StateTransition) obj;

            if (!event.equals(other.event)) {
                return false;
            }

            // stateFrom must be set first, by chainWith or setStateFrom, or this and hashCode
            // throw NullPointerException.
            return stateFrom.equals(other.stateFrom);
        } else {
            return false;
        }
    }

    public State2 getStateFrom() {
        return this.stateFrom;
    }

    public State2 getStateTo() {
        return this.stateTo;
    }

    public boolean isExternal() {
        return this.external;
    }

    @Override
    public int hashCode() {
        return event.hashCode() * 31 + stateFrom.hashCode();
    }

    @Override
    public String toString() {
		return "Transition{event=" + event +
                ", stateFrom=" + stateFrom + ", stateTo=" + stateTo + "}";
    }


}
