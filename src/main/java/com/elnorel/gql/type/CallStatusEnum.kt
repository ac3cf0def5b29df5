/*
 * Kotlin mirror of the GraphQL call status enum; each constant holds the exact string sent on the
 * wire.
 */
package com.elnorel.gql.type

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
  /**
   * UNKNOWN__ receives any status string not listed above, so a when over this enum must handle
   * it.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(name = "CallStatusEnum")

    /**
     * Linear, case-sensitive match on rawValue, falling back to UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): CallStatusEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
