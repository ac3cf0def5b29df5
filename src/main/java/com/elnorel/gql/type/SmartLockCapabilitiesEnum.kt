package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

/**
 * Smart Lock Capabilities Enum
 *
 */
enum class SmartLockCapabilitiesEnum(val rawValue: String) {
  SWIPE_TO_OPEN("SWIPE_TO_OPEN"),
  VIRTUAL_KEYS("VIRTUAL_KEYS"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("SmartLockCapabilitiesEnum")

    /**
     * values() allocates a fresh array per call; unmatched strings, including lowercase variants,
     * return UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): SmartLockCapabilitiesEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
