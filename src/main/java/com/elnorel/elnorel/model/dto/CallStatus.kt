package com.elnorel.elnorel.model.dto

import jk.b_2

/**
 * A new constant needs its own branch in parse, or it parses as UNKNOWN. Keep value equal to the
 * annotation name.
 */
enum class CallStatus(val value: String) {

    @b_2(name = "initializing") INITIALIZING("initializing"),
    @b_2(name = "canceled") CANCELED("canceled"),
    @b_2(name = "connecting_sip") CONNECTING_SIP("connecting_sip"),
    @b_2(name = "voip_rollover") VOIP_ROLLOVER("voip_rollover"),
    @b_2(name = "rejected") REJECTED("rejected"),
    @b_2(name = "voip_connected") VOIP_CONNECTED("voip_connected"),
    @b_2(name = "timeout_online_signal") TIMEOUT_ONLINE_SIGNAL("timeout_online_signal"),
    @b_2(name = "opened_door") OPEN_DOOR("opened_door"),
    @b_2(name = "connected") CONNECTED("connected"),
    @b_2(name = "timeout_connect") TIMEOUT_CONNECT("timeout_connect"),
    @b_2(name = "unknown") UNKNOWN("unknown");

    companion object {
        /**
         * Matching uses each constant's value, not its name: OPEN_DOOR's wire string is
         * "opened_door". Any unmatched input, including empty or differently cased text, yields
         * UNKNOWN instead of throwing.
         */
        fun parse(value: String): CallStatus {
            return when (value) {
                INITIALIZING.value -> INITIALIZING
                CANCELED.value -> CANCELED
                CONNECTING_SIP.value -> CONNECTING_SIP
                VOIP_ROLLOVER.value -> VOIP_ROLLOVER
                REJECTED.value -> REJECTED
                OPEN_DOOR.value -> OPEN_DOOR
                TIMEOUT_CONNECT.value -> TIMEOUT_CONNECT
                CONNECTED.value -> CONNECTED
                VOIP_CONNECTED.value -> VOIP_CONNECTED
                TIMEOUT_ONLINE_SIGNAL.value -> TIMEOUT_ONLINE_SIGNAL
                else -> UNKNOWN
            }
        }
    }
}
