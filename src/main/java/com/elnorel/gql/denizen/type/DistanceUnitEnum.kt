/*
 * Wraps a single distance unit, FEET: fromRawValue returns FEET for "FEET" and UNKNOWN__ for any
 * other string, such as "METERS".
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class DistanceUnitEnum(val rawValue: String) {
  FEET("FEET"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
          "DistanceUnitEnum",
          listOf("FEET")
      )

    fun fromRawValue(rawValue: String): DistanceUnitEnum = values().find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
