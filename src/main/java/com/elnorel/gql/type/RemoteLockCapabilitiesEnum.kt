package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

/**
 * Remote Lock Capabilities Enum
 *
 */
enum class RemoteLockCapabilitiesEnum(val rawValue: String) {
  SWIPE_TO_OPEN("SWIPE_TO_OPEN"),
  VIRTUAL_KEYS("VIRTUAL_KEYS"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("RemoteLockCapabilitiesEnum")

    /**
     * Exact, case-sensitive match; any string not listed above falls back to UNKNOWN__ instead of
     * throwing.
     */
    fun fromRawValue(rawValue: String): RemoteLockCapabilitiesEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
