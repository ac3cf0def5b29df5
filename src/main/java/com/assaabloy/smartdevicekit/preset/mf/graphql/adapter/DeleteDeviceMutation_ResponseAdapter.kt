/*
 * Maps the delete mutation's JSON response to DeleteDeviceMutation.Data and back. Data's adapter
 * reads the "deleteDevice" key and delegates its object to the DeleteDevice adapter. obj() wraps
 * the object's braces, and nullable() lets a JSON null become a null field. The nested adapter
 * requires a deviceId string and fails if it is missing.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.DeleteDeviceMutation

public object DeleteDeviceMutation_ResponseAdapter {
  public object Data : Adapter<DeleteDeviceMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("deleteDevice")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DeleteDeviceMutation.Data {
      var _deleteDevice: DeleteDeviceMutation.DeleteDevice? = null
      // Any selectName result other than 0 ends the loop, so only "deleteDevice" is read.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Example: {"deleteDevice": {"deviceId": "d1"}} produces a nested object whose deviceId
          // is "d1".
          0 -> _deleteDevice = DeleteDevice.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return DeleteDeviceMutation.Data(
        deleteDevice = _deleteDevice
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: DeleteDeviceMutation.Data
    ) {
      writer.name("deleteDevice")
      DeleteDevice.obj().nullable().toJson(writer, customScalarAdapters, value.deleteDevice)
    }
  }

  public object DeleteDevice : Adapter<DeleteDeviceMutation.DeleteDevice> {
    public val RESPONSE_NAMES: List<String> = listOf("deviceId")

    override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        DeleteDeviceMutation.DeleteDevice {
      var _deviceId: String? = null
      // This loop has the same shape as the one in Data and consumes only "deviceId".
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _deviceId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing "deviceId" leaves the local null, and !! throws NullPointerException.
      return DeleteDeviceMutation.DeleteDevice(
        deviceId = _deviceId!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: DeleteDeviceMutation.DeleteDevice
    ) {
      // The enclosing braces are written by the obj() wrapper in Data.toJson.
      writer.name("deviceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
  }
}
