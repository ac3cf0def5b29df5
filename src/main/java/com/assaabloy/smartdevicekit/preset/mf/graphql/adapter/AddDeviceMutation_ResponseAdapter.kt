/*
 * Converts the JSON response of AddDeviceMutation into its Data and AddDevice classes, and back
 * again, in two levels. Data reads the optional addDevice object, and AddDevice reads the required
 * deviceId string from it.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.AddDeviceMutation

object AddDeviceMutation_ResponseAdapter {
  object Data : Adapter<AddDeviceMutation.Data> {
    val RESPONSE_NAMES: List<String> = listOf("addDevice")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AddDeviceMutation.Data {
      var addDevice: AddDeviceMutation.AddDevice? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() makes the AddDevice adapter consume the nested JSON object, and nullable() turns
          // a JSON null into a null addDevice rather than an error.
          0 -> addDevice = AddDevice.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AddDeviceMutation.Data(
        addDevice = addDevice
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AddDeviceMutation.Data,
    ) {
      // The key is written even when addDevice is null, and in that case the value is a JSON null.
      writer.name("addDevice")
      AddDevice.obj().nullable().toJson(writer, customScalarAdapters,
          value.addDevice)
    }
  }

  object AddDevice : Adapter<AddDeviceMutation.AddDevice> {
    val RESPONSE_NAMES: List<String> = listOf("deviceId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AddDeviceMutation.AddDevice {
      var deviceId: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> deviceId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A response of {"addDevice":{}} fails here: deviceId stays null and the !! throws a
      // NullPointerException.
      return AddDeviceMutation.AddDevice(
        deviceId = deviceId!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AddDeviceMutation.AddDevice,
    ) {
      writer.name("deviceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
  }
}
