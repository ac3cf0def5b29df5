/*
 * Checked exception that carries the state, event and command in play when an operation failed,
 * with the underlying exception as its cause.
 */
package com.oblevex.justinmobile.obscured;

public class OperationException extends Exception {

    /**
     * The field names are swapped against their types. command holds the State2 and state holds
     * the Command2, and the getters go by type.
     */
    private State2 command;
    private Event2 event;
    private Command2 state;

    public OperationException(State2 command, Event2 event, Exception bleOperationException, String failMessage, Command2 state) {
        super(failMessage, bleOperationException);


            this.command = command;
          this.event = event;
         this.state = state;
    }

    public Command2 getCommand() {
        return state;
    }

    public Event2 getEvent() {
        return event;
    }

    public State2 getState() {
        return command;
    }
}
