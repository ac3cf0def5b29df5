/*
 * Serialises the mutation's input variables as JSON name/value pairs; it writes only and cannot
 * read. deviceId is always written. Each of the other five variables is written only when it is
 * Optional.Present, so an absent one leaves its key out of the request.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.UpdateDeviceStateMutation

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object UpdateDeviceStateMutation_VariablesAdapter : Adapter<UpdateDeviceStateMutation> {
  /**
   * Always throws IllegalStateException, so this adapter can be used only to write variables.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateDeviceStateMutation = error("Input type used in output position")

  public override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: UpdateDeviceStateMutation) {
    // Optional.Absent skips the key, while Optional.Present(null) writes "batteryAlarm": null
    // through the nullable adapter. For example, batteryAlarm = Present(20) with batteryPercentage
    // absent writes batteryAlarm, then deviceId.
    if (value.batteryAlarm is Optional.Present) {
      writer.name("batteryAlarm")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.batteryAlarm)
    }

    if (value.batteryPercentage is Optional.Present) {
      writer.name("batteryPercentage")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters,
          value.batteryPercentage)
    }

    // Written unconditionally between the optional keys. When all variables are present, the key
    // order is batteryAlarm, batteryPercentage, deviceId, deviceStatus, updatedAt, globalIndex.
    writer.name("deviceId")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)

    if (value.deviceStatus is Optional.Present) {
      writer.name("deviceStatus")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters,
          value.deviceStatus)
    }

    if (value.updatedAt is Optional.Present) {
      writer.name("updatedAt")
      // updatedAt is written as a nullable string, unlike the integer variables around it.
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.updatedAt)
    }

    if (value.globalIndex is Optional.Present) {
      writer.name("globalIndex")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters,
          value.globalIndex)
    }
  }
}
