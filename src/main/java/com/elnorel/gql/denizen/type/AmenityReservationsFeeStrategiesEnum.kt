/*
 * fromRawValue scans values() for an exact rawValue match and falls back to UNKNOWN__. Any
 * unmatched string, such as "display_fees", therefore yields UNKNOWN__ rather than an exception.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class AmenityReservationsFeeStrategiesEnum(val rawValue: String) {
  DISPLAY_FEES("DISPLAY_FEES"),
  HIDE_FEES("HIDE_FEES"),
  RECORD_PAYMENTS("RECORD_PAYMENTS"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
          "AmenityReservationsFeeStrategiesEnum",
          listOf("DISPLAY_FEES", "HIDE_FEES", "RECORD_PAYMENTS")
      )

    fun fromRawValue(rawValue: String): AmenityReservationsFeeStrategiesEnum =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
