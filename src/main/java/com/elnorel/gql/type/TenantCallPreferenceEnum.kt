/*
 * Holds a GraphQL enum whose constants keep their schema strings; a server value not listed here
 * decodes to UNKNOWN__ instead of failing.
 */
package com.elnorel.gql.type

import kotlin.collections.listOf
import com.apollographql.apollo3.api.EnumType

enum class TenantCallPreferenceEnum(val rawValue: String) {
  PHONE_CALL("PHONE_CALL"),
  NOTIFICATION("NOTIFICATION"),
  VIDEO_CALL("VIDEO_CALL"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
      name = "TenantCallPreferenceEnum",
      values = listOf(
        "PHONE_CALL",
        "NOTIFICATION",
        "VIDEO_CALL"
      )
    )

    /**
     * Matches rawValue exactly, so "VIDEO_CALL" yields VIDEO_CALL while "video_call" yields
     * UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): TenantCallPreferenceEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
