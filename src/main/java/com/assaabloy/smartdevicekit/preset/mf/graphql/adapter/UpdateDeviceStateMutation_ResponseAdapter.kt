/*
 * Converts the update-device-state mutation's JSON response to its Kotlin model and back. Data
 * reads or writes the single top-level field and passes that field's nested object to
 * UpdateDeviceState, which reads or writes the deviceId string. The top-level field may be null,
 * but deviceId inside it is required.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.UpdateDeviceStateMutation

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object UpdateDeviceStateMutation_ResponseAdapter {
  public object Data : Adapter<UpdateDeviceStateMutation.Data> {
    /**
     * selectName returns an index into this list, and index 0 is the only field this adapter
     * reads.
     */
    public val RESPONSE_NAMES: List<String> = listOf("updateDeviceState")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateDeviceStateMutation.Data {
      var updateDeviceState: UpdateDeviceStateMutation.UpdateDeviceState? = null
      while (true) {
        // The loop ends when selectName returns no index of RESPONSE_NAMES. If the key never
        // appears, updateDeviceState stays null and Data is still built.
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() lets UpdateDeviceState read inside a nested JSON object, and nullable() turns a
          // JSON null into a null field without calling the nested adapter.
          0 -> updateDeviceState = UpdateDeviceState.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return UpdateDeviceStateMutation.Data(
        updateDeviceState = updateDeviceState
      )
    }
  
    /**
     * Writes only the name/value pair, so the caller must already have opened the enclosing JSON
     * object.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateDeviceStateMutation.Data) {
      writer.name("updateDeviceState")
      UpdateDeviceState.obj().nullable().toJson(writer, customScalarAdapters, value.updateDeviceState)
    }
  }

  public object UpdateDeviceState : Adapter<UpdateDeviceStateMutation.UpdateDeviceState> {
    public val RESPONSE_NAMES: List<String> = listOf("deviceId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateDeviceStateMutation.UpdateDeviceState {
      var deviceId: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> deviceId = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // deviceId!! throws if the object had no deviceId key. For example, {} fails, while
      // {"deviceId":"abc"} yields deviceId = "abc".
      return UpdateDeviceStateMutation.UpdateDeviceState(
        deviceId = deviceId!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateDeviceStateMutation.UpdateDeviceState) {
      writer.name("deviceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)
    }
  }
}
