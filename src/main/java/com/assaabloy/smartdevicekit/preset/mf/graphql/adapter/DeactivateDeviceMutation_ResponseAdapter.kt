/*
 * Maps the deactivate mutation's JSON response to DeactivateDeviceMutation.Data and back. Data's
 * adapter reads the "deactivateDevice" key and delegates that object to the DeactivateDevice
 * adapter. The delegation goes through obj(), which supplies the object's braces, and nullable(),
 * which turns a JSON null into a null field. The nested adapter reads one required string,
 * deviceId, and refuses to build a result without it.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.DeactivateDeviceMutation

public object DeactivateDeviceMutation_ResponseAdapter {
  public object Data : Adapter<DeactivateDeviceMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("deactivateDevice")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DeactivateDeviceMutation.Data {
      var _deactivateDevice: DeactivateDeviceMutation.DeactivateDevice? = null
      // The loop keeps reading while selectName matches index 0; any other result ends it.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // A JSON null here is returned as null, and the nested adapter is not called.
          0 -> _deactivateDevice = DeactivateDevice.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return DeactivateDeviceMutation.Data(
        deactivateDevice = _deactivateDevice
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: DeactivateDeviceMutation.Data
    ) {
      writer.name("deactivateDevice")
      DeactivateDevice.obj().nullable().toJson(writer, customScalarAdapters, value.deactivateDevice)
    }
  }

  public object DeactivateDevice : Adapter<DeactivateDeviceMutation.DeactivateDevice> {
    public val RESPONSE_NAMES: List<String> = listOf("deviceId")

    override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DeactivateDeviceMutation.DeactivateDevice {
      var _deviceId: String? = null
      // This loop has the same shape as the one in Data, so only "deviceId" is consumed.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _deviceId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If "deviceId" never appeared, the local is still null and !! throws NullPointerException,
      // so a response without this key fails to parse.
      return DeactivateDeviceMutation.DeactivateDevice(
        deviceId = _deviceId!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: DeactivateDeviceMutation.DeactivateDevice
    ) {
      // The braces around this field are written by the obj() wrapper in Data.toJson.
      writer.name("deviceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
  }
}
