/*
 * Kotlin mirror of the GraphQL enum of message origins, each constant holding its wire string.
 */
package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

enum class MessageOriginEnum(val rawValue: String) {
  BUILDING("BUILDING"),
  DELIVERY("DELIVERY"),
  FRONT_DESK_STATION("FRONT_DESK_STATION"),
  VISITOR("VISITOR"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(name = "MessageOriginEnum")

    /**
     * Compares rawValue exactly and case-sensitively; any unmatched string returns UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): MessageOriginEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
