/*
 * Kotlin mirror of the GraphQL building capabilities enum, with type naming the schema type.
 */
package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

enum class BuildingCapabilitiesEnum(val rawValue: String) {
  CALL_ELEVATOR_ENABLED("CALL_ELEVATOR_ENABLED"),
  VISITOR_LOGS_ENABLED("VISITOR_LOGS_ENABLED"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(name = "BuildingCapabilitiesEnum")

    /**
     * Scans all constants for an exact rawValue match; any unmatched string becomes UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): BuildingCapabilitiesEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
