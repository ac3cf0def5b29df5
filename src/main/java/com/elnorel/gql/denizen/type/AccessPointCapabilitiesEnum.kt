/*
 * Converts access-point capability strings from GraphQL responses into Kotlin constants through
 * fromRawValue. The companion's type describes the enum to Apollo with only the five schema names,
 * leaving out UNKNOWN__.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class AccessPointCapabilitiesEnum(val rawValue: String) {
  BLUETOOTH("BLUETOOTH"),
  DOOR_PINS("DOOR_PINS"),
  ELEVATOR_CALL("ELEVATOR_CALL"),
  SWIPE_TO_OPEN("SWIPE_TO_OPEN"),
  VIRTUAL_KEYS("VIRTUAL_KEYS"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
          "AccessPointCapabilitiesEnum",
          listOf("BLUETOOTH", "DOOR_PINS", "ELEVATOR_CALL", "SWIPE_TO_OPEN", "VIRTUAL_KEYS")
      )

    fun fromRawValue(rawValue: String): AccessPointCapabilitiesEnum =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
