/*
 * Kotlin mirror of the GraphQL day-of-week enum, each constant holding its wire string.
 */
package com.elnorel.gql.type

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
    val type: EnumType = EnumType(name = "DayEnum")

    /**
     * Case-sensitive: "monday" does not match MONDAY and yields UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): DayEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
