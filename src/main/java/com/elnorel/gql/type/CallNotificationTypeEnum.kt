/*
 * Kotlin mirror of the GraphQL enum of call notification types, keyed by wire string.
 */
package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

enum class CallNotificationTypeEnum(val rawValue: String) {
  VISITOR("VISITOR"),
  DELIVERY("DELIVERY"),
  FRONT_DESK("FRONT_DESK"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(name = "CallNotificationTypeEnum")

    /**
     * Exact, case-sensitive lookup; unrecognised strings map to UNKNOWN__, never an exception.
     */
    fun safeValueOf(rawValue: String): CallNotificationTypeEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
