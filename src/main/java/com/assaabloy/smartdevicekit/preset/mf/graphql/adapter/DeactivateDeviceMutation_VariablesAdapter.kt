/*
 * Serializes the deactivate mutation's variables, and parsing them throws. deviceId is always
 * written. factoryReset is written only when it is Optional.Present, so callers can tell leaving
 * it unset apart from sending null.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.DeactivateDeviceMutation

public object DeactivateDeviceMutation_VariablesAdapter : Adapter<DeactivateDeviceMutation> {
  /**
   * Variables are sent and never received, so parsing is rejected outright.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      DeactivateDeviceMutation = throw IllegalStateException("Input type used in output position")

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: DeactivateDeviceMutation
  ) {
    writer.name("deviceId")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    // Example: with factoryReset = Optional.Absent only deviceId is written, while
    // Optional.Present(null) adds "factoryReset": null after it.
    if (value.factoryReset is Optional.Present) {
      writer.name("factoryReset")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.factoryReset)
    }
  }
}
