/*
 * Kotlin mirror of the GraphQL enum of access point capabilities, each constant carrying its wire
 * string.
 */
package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

enum class AccessPointCapabilitiesEnum(val rawValue: String) {
  DOOR_PINS("DOOR_PINS"),
  ELEVATOR_CALL("ELEVATOR_CALL"),
  SWIPE_TO_OPEN("SWIPE_TO_OPEN"),
  VIRTUAL_KEYS("VIRTUAL_KEYS"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(name = "AccessPointCapabilitiesEnum")

    /**
     * Exact, case-sensitive rawValue match. Any unmatched string falls back to UNKNOWN__ instead
     * of throwing as valueOf would.
     */
    fun safeValueOf(rawValue: String): AccessPointCapabilitiesEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
