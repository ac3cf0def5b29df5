/*
 * Maps the call-state strings used in JSON to enum constants, both through Moshi's @Json names for
 * automatic conversion and through parse for plain strings, with any unrecognised text ending up
 * as UNKNOWN.
 */
package com.elnorel.elnorel.api

import com.squareup.moshi.Json

enum class CallStatus(val value: String){
        @Json(name = "initializing") INITIALIZING("initializing"),
        @Json(name = "canceled") CANCELED ("canceled"),
        @Json(name = "connecting_sip") CONNECTING_SIP ("connecting_sip"),
        @Json(name = "voip_rollover") VOIP_ROLLOVER ("voip_rollover"),
        @Json(name = "rejected") REJECTED ("rejected"),
        @Json(name = "voip_connected") VOIP_CONNECTED ("voip_connected"),
        @Json(name = "timeout_online_signal") TIMEOUT_ONLINE_SIGNAL ("timeout_online_signal"),
        @Json(name = "opened_door") OPEN_DOOR ("opened_door"),
        @Json(name = "connected") CONNECTED ("connected"),
        @Json(name = "timeout_connect") TIMEOUT_CONNECT ("timeout_connect"),
        @Json(name = "unknown") UNKNOWN ("unknown");

        companion object {
                /**
                 * Matching is exact and case-sensitive: "connected" gives CONNECTED, while
                 * "Connected" falls through to else and gives UNKNOWN, as does the literal
                 * "unknown".
                 */
                fun parse(value: String): CallStatus {
                        return when(value) {
                                INITIALIZING.value -> INITIALIZING
                                CANCELED.value -> CANCELED
                                CONNECTING_SIP.value -> CONNECTING_SIP
                                VOIP_ROLLOVER.value -> VOIP_ROLLOVER
                                REJECTED.value -> REJECTED
                                OPEN_DOOR.value -> OPEN_DOOR
                                TIMEOUT_CONNECT.value -> TIMEOUT_CONNECT
                                CONNECTED.value -> CONNECTED
                                VOIP_CONNECTED.value -> VOIP_CONNECTED
                                TIMEOUT_ONLINE_SIGNAL.value ->TIMEOUT_ONLINE_SIGNAL
                                else -> UNKNOWN
                        }
                }
        }
}
