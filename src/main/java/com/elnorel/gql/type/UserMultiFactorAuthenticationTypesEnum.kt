package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

/**
 * User MultiFactor Authentication Types Enum
 *
 */
enum class UserMultiFactorAuthenticationTypesEnum(val rawValue: String) {
  /**
   * Email
   */
  EMAIL("EMAIL"),
  /**
   * SMS
   */
  SMS("SMS"),
  /**
   * Authenticator App
   */
  AUTHENTICATOR_APP("AUTHENTICATOR_APP"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("UserMultiFactorAuthenticationTypesEnum")

    /**
     * Any unrecognised or differently cased raw value returns UNKNOWN__ rather than throwing, so
     * callers must handle that case too.
     */
    fun fromRawValue(rawValue: String): UserMultiFactorAuthenticationTypesEnum = values().find {
        it.rawValue == rawValue } ?: UNKNOWN__
  }
}
