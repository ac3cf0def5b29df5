/*
 * Kotlin mirror of the GraphQL enum of ways a door can be released, each constant carrying its
 * exact wire string.
 */
package com.elnorel.gql.type

import com.apollographql.apollo3.api.EnumType

enum class DoorReleaseMethodsEnum(val rawValue: String) {
  API("API"),
  BLUETOOTH("BLUETOOTH"),
  DELIVERY_PASS("DELIVERY_PASS"),
  DOOR_SENSOR("DOOR_SENSOR"),
  FIRE_ALARM("FIRE_ALARM"),
  FRONT_DESK_STATION("FRONT_DESK_STATION"),
  FRONT_DESK_STATION_CALL("FRONT_DESK_STATION_CALL"),
  MOBILE_CALL("MOBILE_CALL"),
  NFC("NFC"),
  REMOTE_DOORMAN("REMOTE_DOORMAN"),
  REQUEST_TO_EXIT("REQUEST_TO_EXIT"),
  RFID("RFID"),
  SCHEDULER("SCHEDULER"),
  SWIPE_TO_OPEN("SWIPE_TO_OPEN"),
  TENANT_PIN("TENANT_PIN"),
  VEHICLE_STICKER("VEHICLE_STICKER"),
  VIRTUAL_KEY_PIN("VIRTUAL_KEY_PIN"),
  VIRTUAL_KEY_SCAN("VIRTUAL_KEY_SCAN"),
  VOIP_CALL("VOIP_CALL"),
  BUTTON("BUTTON"),
  DELIVERY_PICKUP_PIN("DELIVERY_PICKUP_PIN"),
  /**
   * Catch-all for strings matching none of the constants above; callers switching on a release
   * method must handle it.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    val type: EnumType = EnumType(name = "DoorReleaseMethodsEnum")

    /**
     * Walks all constants in declaration order, comparing rawValue exactly. A string matching
     * nothing, or differing only in case, returns UNKNOWN__ instead of throwing.
     */
    fun safeValueOf(rawValue: String): DoorReleaseMethodsEnum = values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
