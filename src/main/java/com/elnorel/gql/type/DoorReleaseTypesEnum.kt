/*
 * Kotlin mirror of the GraphQL enum of door release types, keyed by wire string.
 */
package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

enum class DoorReleaseTypesEnum(val rawValue: String) {
  VISITOR("VISITOR"),
  DELIVERY("DELIVERY"),
  DELIVERY_PICKUP_PIN("DELIVERY_PICKUP_PIN"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(name = "DoorReleaseTypesEnum")

    /**
     * Exact rawValue lookup; anything unmatched maps to UNKNOWN__ rather than throwing.
     */
    fun safeValueOf(rawValue: String): DoorReleaseTypesEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
