/*
 * Lists the states a call can report, with each wire string written twice: once in the Json
 * annotation that Moshi uses, and once in value, which parse matches by hand. Any string that
 * parse does not list maps to UNKNOWN instead of throwing.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json

enum class CallStatus(val value: String) {

    @Json(name = "initializing") INITIALIZING("initializing"),
    @Json(name = "canceled") CANCELED("canceled"),
    @Json(name = "connecting_sip") CONNECTING_SIP("connecting_sip"),
    @Json(name = "voip_rollover") VOIP_ROLLOVER("voip_rollover"),
    @Json(name = "rejected") REJECTED("rejected"),
    @Json(name = "voip_connected") VOIP_CONNECTED("voip_connected"),
    @Json(name = "timeout_online_signal") TIMEOUT_ONLINE_SIGNAL("timeout_online_signal"),
    /**
     * The constant name differs from its wire string, so lookups must use value and not name.
     */
    @Json(name = "opened_door") OPEN_DOOR("opened_door"),
    @Json(name = "connected") CONNECTED("connected"),
    @Json(name = "timeout_connect") TIMEOUT_CONNECT("timeout_connect"),
    @Json(name = "unknown") UNKNOWN("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "connected" yields CONNECTED but "Connected"
         * yields UNKNOWN.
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
