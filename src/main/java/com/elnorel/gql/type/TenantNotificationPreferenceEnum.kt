/*
 * Decodes GraphQL schema strings into constants, with UNKNOWN__ absorbing any value this enum does
 * not list.
 */
package com.elnorel.gql.type

import kotlin.collections.listOf
import com.apollographql.apollo3.api.EnumType

enum class TenantNotificationPreferenceEnum(val rawValue: String) {
  EMAIL("EMAIL"),
  NOTIFICATION("NOTIFICATION"),
  SMS("SMS"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * The declared type names only the three schema values, not UNKNOWN__.
     */
    val type: EnumType = EnumType(
      name = "TenantNotificationPreferenceEnum",
      values = listOf(
        "EMAIL",
        "NOTIFICATION",
        "SMS"
      )
    )

    fun fromRawValue(rawValue: String): TenantNotificationPreferenceEnum = values().find {
        it.rawValue == rawValue } ?: UNKNOWN__
  }
}
