package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

/**
 * Visitor Approval Method Enum
 *
 */
enum class VisitorApprovalMethodEnum(val rawValue: String) {
  /**
   * Approval received via mobile app
   */
  MOBILE_APP("MOBILE_APP"),
  VERBAL("VERBAL"),
  /**
   * Approval received via QR Key
   */
  QR_KEY("QR_KEY"),
  /**
   * Approval received from operator
   */
  OPERATOR("OPERATOR"),
  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType("VisitorApprovalMethodEnum")

    /**
     * Linear scan over five constants; an unmatched string and the literal "UNKNOWN__" both yield
     * UNKNOWN__, so they are indistinguishable.
     */
    fun fromRawValue(rawValue: String): VisitorApprovalMethodEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
