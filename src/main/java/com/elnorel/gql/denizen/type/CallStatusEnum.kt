/*
 * Turns call status strings into constants. The ten real statuses appear both as entries and in
 * the companion type, and UNKNOWN__ stands for anything unmatched.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class CallStatusEnum(val rawValue: String) {
  INITIALIZING("INITIALIZING"),
  CANCELED("CANCELED"),
  TIMEOUT_ONLINE_SIGNAL("TIMEOUT_ONLINE_SIGNAL"),
  VOIP_CONNECTED("VOIP_CONNECTED"),
  CONNECTING_SIP("CONNECTING_SIP"),
  VOIP_ROLLOVER("VOIP_ROLLOVER"),
  REJECTED("REJECTED"),
  OPENED_DOOR("OPENED_DOOR"),
  TIMEOUT_CONNECT("TIMEOUT_CONNECT"),
  CONNECTED("CONNECTED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * UNKNOWN__ is left out of this list, so the schema descriptor names ten values while the enum
     * has eleven constants.
     */
    val type: EnumType = EnumType(
          "CallStatusEnum",
          listOf("INITIALIZING", "CANCELED", "TIMEOUT_ONLINE_SIGNAL", "VOIP_CONNECTED",
              "CONNECTING_SIP", "VOIP_ROLLOVER", "REJECTED", "OPENED_DOOR", "TIMEOUT_CONNECT",
              "CONNECTED")
      )

    /**
     * This is a linear search in declaration order, and since every rawValue is unique the order
     * does not change the result; "OPENED_DOOR" yields OPENED_DOOR.
     */
    fun fromRawValue(rawValue: String): CallStatusEnum = values().find { it.rawValue == rawValue }
        ?: UNKNOWN__
  }
}
