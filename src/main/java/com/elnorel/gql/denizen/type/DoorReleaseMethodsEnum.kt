/*
 * Lists the ways a door can be released, as GraphQL strings mapped to constants. Each constant's
 * rawValue equals its name. The companion type repeats the same 26 names in declaration order,
 * leaving out UNKNOWN__. fromRawValue parses a response string by linear search and returns
 * UNKNOWN__ when nothing matches, so callers never get null.
 */
package com.elnorel.gql.denizen.type

import com.apollographql.apollo3.api.EnumType

enum class DoorReleaseMethodsEnum(val rawValue: String) {
  API("API"),
  BLUETOOTH("BLUETOOTH"),
  BLUETOOTH_SWIPE_TO_OPEN("BLUETOOTH_SWIPE_TO_OPEN"),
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
  VIRTUAL_KEY_SWIPE_TO_OPEN("VIRTUAL_KEY_SWIPE_TO_OPEN"),
  VOIP_CALL("VOIP_CALL"),
  /**
   * These last five entries come after VOIP_CALL rather than in alphabetical place, and the type
   * list below follows the same order.
   */
  BUTTON("BUTTON"),
  DELIVERY_PICKUP_PIN("DELIVERY_PICKUP_PIN"),
  VENDOR_RFID_TAG("VENDOR_RFID_TAG"),
  VIRTUAL_FOB("VIRTUAL_FOB"),
  LICENSE_PLATE("LICENSE_PLATE"),
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Adding a method means editing both the constant list above and this string list, since
     * nothing derives one from the other.
     */
    val type: EnumType = EnumType(
          "DoorReleaseMethodsEnum",
          listOf("API", "BLUETOOTH", "BLUETOOTH_SWIPE_TO_OPEN", "DELIVERY_PASS", "DOOR_SENSOR",
              "FIRE_ALARM", "FRONT_DESK_STATION", "FRONT_DESK_STATION_CALL", "MOBILE_CALL", "NFC",
              "REMOTE_DOORMAN", "REQUEST_TO_EXIT", "RFID", "SCHEDULER", "SWIPE_TO_OPEN",
              "TENANT_PIN", "VEHICLE_STICKER", "VIRTUAL_KEY_PIN", "VIRTUAL_KEY_SCAN",
              "VIRTUAL_KEY_SWIPE_TO_OPEN", "VOIP_CALL", "BUTTON", "DELIVERY_PICKUP_PIN",
              "VENDOR_RFID_TAG", "VIRTUAL_FOB", "LICENSE_PLATE")
      )

    /**
     * Compares against rawValue. Because UNKNOWN__ carries the string "UNKNOWN__", that input
     * matches it directly, while any other unmatched input, such as "PIN", reaches the fallback.
     */
    fun fromRawValue(rawValue: String): DoorReleaseMethodsEnum = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
