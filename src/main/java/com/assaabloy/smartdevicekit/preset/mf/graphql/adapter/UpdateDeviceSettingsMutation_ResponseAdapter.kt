/*
 * Maps the JSON response of an UpdateDeviceSettingsMutation to its Data object and back. Data
 * reads the top-level updateDeviceSettings field, which may be null, and passes its nested object
 * to UpdateDeviceSettings via obj() and nullable(). UpdateDeviceSettings then extracts the
 * required deviceId string.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.UpdateDeviceSettingsMutation

internal object UpdateDeviceSettingsMutation_ResponseAdapter {
  object Data : Adapter<UpdateDeviceSettingsMutation.Data> {
    val RESPONSE_NAMES: List<String> = listOf(
      "updateDeviceSettings"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateDeviceSettingsMutation.Data {
      var _updateDeviceSettings: UpdateDeviceSettingsMutation.UpdateDeviceSettings? = null
      // Names are matched by their index in RESPONSE_NAMES, and a repeated name overwrites the
      // earlier value. Any other result stops the loop, so an absent field leaves
      // updateDeviceSettings null.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _updateDeviceSettings = UpdateDeviceSettings.obj().nullable()
              .fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return UpdateDeviceSettingsMutation.Data(
        updateDeviceSettings = _updateDeviceSettings
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateDeviceSettingsMutation.Data) {
      writer.name("updateDeviceSettings")
      UpdateDeviceSettings.obj().nullable().toJson(writer, customScalarAdapters, value.updateDeviceSettings)
    }
  }

  object UpdateDeviceSettings : Adapter<UpdateDeviceSettingsMutation.UpdateDeviceSettings> {
    val RESPONSE_NAMES: List<String> = listOf(
      "deviceId"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateDeviceSettingsMutation.UpdateDeviceSettings {
      var _deviceId: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _deviceId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // deviceId is required: if the nested object has no deviceId key, !! throws
      // NullPointerException. So {} fails, while {"deviceId":"d1"} yields deviceId = "d1".
      return UpdateDeviceSettingsMutation.UpdateDeviceSettings(
        deviceId = _deviceId!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateDeviceSettingsMutation.UpdateDeviceSettings) {
      // Only the field name and value are written here; the surrounding braces come from the obj()
      // wrapper used in Data.
      writer.name("deviceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
  }
}
