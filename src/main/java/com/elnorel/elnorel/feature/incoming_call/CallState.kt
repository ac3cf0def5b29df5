/*
 * Lists four phases of a call: started, accepted, declined and door opened.
 */
package com.elnorel.elnorel.feature.incoming_call

enum class CallState {
    STARTED,
    ACCEPTED,
    DECLINED,
    OPENED_DOOR
}
