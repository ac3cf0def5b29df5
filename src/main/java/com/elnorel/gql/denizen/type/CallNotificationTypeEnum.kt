/*
 * Parses call-notification kinds from strings into constants, and the companion type lists the
 * three schema names.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class CallNotificationTypeEnum(val rawValue: String) {
  VISITOR("VISITOR"),
  DELIVERY("DELIVERY"),
  FRONT_DESK("FRONT_DESK"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
          "CallNotificationTypeEnum",
          listOf("VISITOR", "DELIVERY", "FRONT_DESK")
      )

    /**
     * Matching is exact and case-sensitive, so "VISITOR" gives VISITOR but "Visitor" gives
     * UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): CallNotificationTypeEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
