/*
 * Maps a GraphQL schema enum to constants that carry their wire strings; lookups fall back to
 * UNKNOWN__ rather than throwing.
 */
package com.elnorel.gql.type

import kotlin.collections.listOf
import com.apollographql.apollo3.api.EnumType

enum class AmenityReservationsFeeStrategiesEnum(val rawValue: String) {
  DISPLAY_FEES("DISPLAY_FEES"),
  HIDE_FEES("HIDE_FEES"),
  RECORD_PAYMENTS("RECORD_PAYMENTS"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Lists the schema values only, without UNKNOWN__.
     */
    val type: EnumType = EnumType(
      name = "AmenityReservationsFeeStrategiesEnum",
      values = listOf(
        "DISPLAY_FEES",
        "HIDE_FEES",
        "RECORD_PAYMENTS"
      )
    )

    /**
     * Linear, case-sensitive scan: "hide_fees" matches nothing and returns UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): AmenityReservationsFeeStrategiesEnum =
        values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
