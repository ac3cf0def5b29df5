/*
 * Maps the JSON result of the access-codes-by-app-client query to Kotlin objects and back. Data
 * reads the top-level getAccessCodesByAppClientId field as a nullable list whose entries may also
 * be null. GetAccessCodesByAppClientId parses each non-null entry into a deviceId and accessCode
 * pair. Both inner strings are required, while the list and its entries are not.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetAccessCodesByAppClientIdQuery

public object GetAccessCodesByAppClientIdQuery_ResponseAdapter {
  public object Data : Adapter<GetAccessCodesByAppClientIdQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "getAccessCodesByAppClientId"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetAccessCodesByAppClientIdQuery.Data {
      var _getAccessCodesByAppClientId:
          List<GetAccessCodesByAppClientIdQuery.GetAccessCodesByAppClientId?>? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The adapter chain reads from the inside out: obj() parses one entry, the first
          // nullable() allows null entries, list() reads the array, and the outer nullable()
          // allows the whole field to be null. For example,
          // [{"deviceId":"d1","accessCode":"c1"},null] gives a two-element list whose second
          // element is null.
          0 -> _getAccessCodesByAppClientId =
              GetAccessCodesByAppClientId.obj().nullable().list().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }

      return GetAccessCodesByAppClientIdQuery.Data(
        getAccessCodesByAppClientId = _getAccessCodesByAppClientId
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetAccessCodesByAppClientIdQuery.Data
    ) {
      writer.name("getAccessCodesByAppClientId")
      GetAccessCodesByAppClientId.obj().nullable().list().nullable().toJson(writer,
          customScalarAdapters, value.getAccessCodesByAppClientId)
    }
  }

  public object GetAccessCodesByAppClientId :
      Adapter<GetAccessCodesByAppClientIdQuery.GetAccessCodesByAppClientId> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "deviceId",
      "accessCode"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetAccessCodesByAppClientIdQuery.GetAccessCodesByAppClientId {
      var _deviceId: String? = null
      var _accessCode: String? = null

      // Keys may arrive in any order, since each one is matched by its index in RESPONSE_NAMES.
      // Index 0 is deviceId and index 1 is accessCode, so the when branches must stay aligned with
      // that list.
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _deviceId = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _accessCode = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Either !! throws NullPointerException if its key was missing from the entry.
      return GetAccessCodesByAppClientIdQuery.GetAccessCodesByAppClientId(
        deviceId = _deviceId!!,
        accessCode = _accessCode!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetAccessCodesByAppClientIdQuery.GetAccessCodesByAppClientId
    ) {
      writer.name("deviceId")
      StringAdapter.toJson(writer, customScalarAdapters, value.deviceId)

      writer.name("accessCode")
      StringAdapter.toJson(writer, customScalarAdapters, value.accessCode)
    }
  }
}
