/*
 * Serializes the input variables of an ActivateDeviceMutation into JSON for the request; reading
 * them back is refused with IllegalStateException. toJson writes deviceId unconditionally. It then
 * writes, in a fixed order, each optional variable that is Optional.Present, and leaves absent
 * ones out of the output entirely. It writes only name/value pairs, so the caller must open and
 * close the enclosing JSON object around the call.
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
import com.assaabloy.smartdevicekit.preset.mf.graphql.ActivateDeviceMutation

object ActivateDeviceMutation_VariablesAdapter : Adapter<ActivateDeviceMutation> {
  /**
   * Variables only flow outward in a request, so any attempt to parse them throws.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ActivateDeviceMutation = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: ActivateDeviceMutation,
  ) {
    writer.name("deviceId")
    // deviceId is a plain String rather than an Optional, so it is always written.
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    // Optional.Absent skips both the name and the value, so the key never appears.
    // Optional.Present(null) still writes "deviceType": null, which is distinct from leaving it
    // out.
    if (value.deviceType is Optional.Present) {
      writer.name("deviceType")
      // present() unwraps the Optional.Present before delegating to NullableStringAdapter, which
      // writes the held string or a JSON null.
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.deviceType)
    }
    if (value.modelNumber is Optional.Present) {
      writer.name("modelNumber")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.modelNumber)
    }
    if (value.modelType is Optional.Present) {
      writer.name("modelType")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.modelType)
    }
    if (value.firmwareVersion is Optional.Present) {
      writer.name("firmwareVersion")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.firmwareVersion)
    }
    if (value.firmwareMetaData is Optional.Present) {
      writer.name("firmwareMetaData")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.firmwareMetaData)
    }
    if (value.hardwareVariant is Optional.Present) {
      writer.name("hardwareVariant")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.hardwareVariant)
    }
    if (value.productFamily is Optional.Present) {
      writer.name("productFamily")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.productFamily)
    }
    if (value.productType is Optional.Present) {
      writer.name("productType")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.productType)
    }
    if (value.sku is Optional.Present) {
      writer.name("sku")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.sku)
    }
    if (value.bleAdvertisement is Optional.Present) {
      writer.name("bleAdvertisement")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.bleAdvertisement)
    }
    if (value.secureMode is Optional.Present) {
      writer.name("secureMode")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.secureMode)
    }
    if (value.buzzerEnabled is Optional.Present) {
      writer.name("buzzerEnabled")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.buzzerEnabled)
    }
    if (value.autoLockTime is Optional.Present) {
      writer.name("autoLockTime")
      // autoLockTime is the only variable here written through the integer adapter, so it goes out
      // as a JSON number, for example 30 rather than "30".
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.autoLockTime)
    }
    if (value.unitId is Optional.Present) {
      writer.name("unitId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.unitId)
    }
  }
}
