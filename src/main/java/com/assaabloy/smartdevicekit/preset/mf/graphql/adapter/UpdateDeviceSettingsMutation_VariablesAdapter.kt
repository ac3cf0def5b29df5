/*
 * Writes the variables of an UpdateDeviceSettingsMutation into the request JSON. deviceId is
 * written on every call. Each other variable is an Optional and is written only when Present, so
 * the server can tell an omitted setting from one explicitly set to null. Reading variables back
 * is not supported.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.UpdateDeviceSettingsMutation

internal object UpdateDeviceSettingsMutation_VariablesAdapter : Adapter<UpdateDeviceSettingsMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateDeviceSettingsMutation {
    // Variables are only ever serialized, never parsed, so this throws IllegalStateException.
    error("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateDeviceSettingsMutation) {
    // Each present() adapter unwraps the Optional.Present checked just above. For example,
    // autoLockTime = Present(30) writes "autoLockTime": 30, Present(null) writes null, and Absent
    // writes nothing.
    if (value.autoLockEnabled is Optional.Present) {
      writer.name("autoLockEnabled")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.autoLockEnabled)
    }
    if (value.autoLockTime is Optional.Present) {
      writer.name("autoLockTime")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.autoLockTime)
    }
    if (value.buzzerEnabled is Optional.Present) {
      writer.name("buzzerEnabled")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.buzzerEnabled)
    }
    // The required deviceId sits outside any Optional check and is written with the non-null
    // StringAdapter every time.
    writer.name("deviceId")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    if (value.deviceName is Optional.Present) {
      writer.name("deviceName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.deviceName)
    }
    if (value.firmwareVersion is Optional.Present) {
      writer.name("firmwareVersion")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.firmwareVersion)
    }
    if (value.secureMode is Optional.Present) {
      writer.name("secureMode")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.secureMode)
    }
    if (value.secureModeSettings is Optional.Present) {
      writer.name("secureModeSettings")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.secureModeSettings)
    }
    if (value.secureModeUserTypes is Optional.Present) {
      writer.name("secureModeUserTypes")
      // Both the list and its elements are nullable: Present(listOf(1, null)) writes [1, null],
      // and Present(null) writes null.
      NullableIntAdapter.list().nullable().present().toJson(writer, customScalarAdapters, value.secureModeUserTypes)
    }
    if (value.updatedAt is Optional.Present) {
      writer.name("updatedAt")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.updatedAt)
    }
  }
}
