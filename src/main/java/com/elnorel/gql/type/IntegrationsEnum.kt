package com.elnorel.gql.type

import kotlin.collections.listOf
import com.apollographql.apollo3.api.EnumType

enum class IntegrationsEnum(val rawValue: String) {
  ELSANIX("ELSANIX"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
      name = "IntegrationsEnum",
      values = listOf(
        "ELSANIX"
      )
    )

    /**
     * The match is exact and case-sensitive; anything but "ELSANIX" or "UNKNOWN__" yields
     * UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): IntegrationsEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
