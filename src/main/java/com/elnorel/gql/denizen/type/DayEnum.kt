/*
 * Holds the seven weekdays as constants keyed by their uppercase names; they are parsed through
 * fromRawValue and described to Apollo by type.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class DayEnum(val rawValue: String) {
  MONDAY("MONDAY"),
  TUESDAY("TUESDAY"),
  WEDNESDAY("WEDNESDAY"),
  THURSDAY("THURSDAY"),
  FRIDAY("FRIDAY"),
  SATURDAY("SATURDAY"),
  SUNDAY("SUNDAY"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
          "DayEnum",
          listOf("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY")
      )

    /**
     * Only exact uppercase names match, so "Monday" or "MON" returns UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): DayEnum = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
