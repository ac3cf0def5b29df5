/*
 * Maps the three door-release type strings to constants, with UNKNOWN__ as the fallback that
 * fromRawValue returns for any unmatched string.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class DoorReleaseTypesEnum(val rawValue: String) {
  VISITOR("VISITOR"),
  DELIVERY("DELIVERY"),
  /**
   * DoorReleaseMethodsEnum has a constant of the same name, but the two enums are separate types,
   * so moving a value between them has to go through its rawValue.
   */
  DELIVERY_PICKUP_PIN("DELIVERY_PICKUP_PIN"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(
          "DoorReleaseTypesEnum",
          listOf("VISITOR", "DELIVERY", "DELIVERY_PICKUP_PIN")
      )

    fun fromRawValue(rawValue: String): DoorReleaseTypesEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
