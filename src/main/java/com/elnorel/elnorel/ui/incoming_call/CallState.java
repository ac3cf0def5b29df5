/*
 * Lists four call states: started, accepted, declined and opened door.
 */
package com.elnorel.elnorel.ui.incoming_call;

public enum CallState {
    STARTED,
    ACCEPTED,
    DECLINED,
    OPENED_DOOR
}
