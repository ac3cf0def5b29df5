/*
 * Converts the JSON response of ActivateDeviceMutation into its Data and ActivateDevice classes,
 * and back again. Data.fromJson reads the top-level activateDevice field and hands the nested
 * object to the ActivateDevice adapter, which reads deviceId. toJson follows the same path in
 * reverse and writes the field names itself.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.ActivateDeviceMutation

object ActivateDeviceMutation_ResponseAdapter {
  object Data : Adapter<ActivateDeviceMutation.Data> {
    /**
     * A name's position in this list is the index selectName returns, so the list must stay in
     * step with the when branches below.
     */
    val RESPONSE_NAMES: List<String> = listOf("activateDevice")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ActivateDeviceMutation.Data {
      var activateDevice: ActivateDeviceMutation.ActivateDevice? = null
      while (true) {
        // Reads fields until selectName gives anything other than 0. Through nullable(), a JSON
        // null for activateDevice becomes null here instead of failing.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> activateDevice = ActivateDevice.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ActivateDeviceMutation.Data(
        activateDevice = activateDevice
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ActivateDeviceMutation.Data,
    ) {
      writer.name("activateDevice")
      ActivateDevice.obj().nullable().toJson(writer,
          customScalarAdapters, value.activateDevice)
    }
  }

  object ActivateDevice : Adapter<ActivateDeviceMutation.ActivateDevice> {
    val RESPONSE_NAMES: List<String> = listOf("deviceId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ActivateDeviceMutation.ActivateDevice {
      var deviceId: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> deviceId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // deviceId is required. If the object had no deviceId, the !! throws a NullPointerException,
      // so {} fails while {"deviceId":"abc"} gives ActivateDevice(deviceId = "abc").
      return ActivateDeviceMutation.ActivateDevice(
        deviceId = deviceId!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ActivateDeviceMutation.ActivateDevice,
    ) {
      writer.name("deviceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
  }
}
