/*
 * Converts the JSON result of the BLE access code list query to Kotlin objects and back. Data
 * reads the nullable getBLEAccessCodeList object and passes its contents to GetBLEAccessCodeList.
 * That adapter collects four fields: a nullable list of nullable strings, a nullable list of ints,
 * a required code string and a nullable currentAccessCode. toJson writes the same four names in
 * the same order as RESPONSE_NAMES.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetBLEAccessCodeListQuery

public object GetBLEAccessCodeListQuery_ResponseAdapter {
  public object Data : Adapter<GetBLEAccessCodeListQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "getBLEAccessCodeList"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetBLEAccessCodeListQuery.Data {
      var _getBLEAccessCodeList: GetBLEAccessCodeListQuery.GetBLEAccessCodeList? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _getBLEAccessCodeList =
              GetBLEAccessCodeList.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      return GetBLEAccessCodeListQuery.Data(
        getBLEAccessCodeList = _getBLEAccessCodeList
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetBLEAccessCodeListQuery.Data
    ) {
      writer.name("getBLEAccessCodeList")
      GetBLEAccessCodeList.obj().nullable().toJson(writer, customScalarAdapters,
          value.getBLEAccessCodeList)
    }
  }

  public object GetBLEAccessCodeList : Adapter<GetBLEAccessCodeListQuery.GetBLEAccessCodeList> {
    /**
     * The position of each name is the index that selectName returns, so reordering this list
     * requires reordering the when branches in fromJson to match.
     */
    public val RESPONSE_NAMES: List<String> = listOf(
      "pendingList",
      "pendingDeletePages",
      "code",
      "currentAccessCode"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetBLEAccessCodeListQuery.GetBLEAccessCodeList {
      // All four fields start as null, so a key missing from the JSON leaves its field null. Only
      // code is checked afterwards.
      var _pendingList: List<String?>? = null
      var _pendingDeletePages: List<Int>? = null
      var _code: String? = null
      var _currentAccessCode: String? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Entries of pendingList may be null; for example, ["a",null] parses to listOf("a",
          // null).
          0 -> _pendingList = NullableStringAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          // IntAdapter has no null handling of its own. The list itself may be null, but a null
          // element such as the one in [1,null] is not accepted.
          1 -> _pendingDeletePages = IntAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          2 -> _code = StringAdapter.fromJson(reader, customScalarAdapters)
          // Unlike code, currentAccessCode uses NullableStringAdapter, so both a JSON null and a
          // missing key give null.
          3 -> _currentAccessCode = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }

      // code!! throws NullPointerException when the key is absent, so a response object without
      // code cannot be built.
      return GetBLEAccessCodeListQuery.GetBLEAccessCodeList(
        pendingList = _pendingList,
        pendingDeletePages = _pendingDeletePages,
        code = _code!!,
        currentAccessCode = _currentAccessCode
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: GetBLEAccessCodeListQuery.GetBLEAccessCodeList
    ) {
      writer.name("pendingList")
      NullableStringAdapter.list().nullable().toJson(writer,
          customScalarAdapters, value.pendingList)

      writer.name("pendingDeletePages")
      IntAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.pendingDeletePages)

      writer.name("code")
      StringAdapter.toJson(writer, customScalarAdapters, value.code)

      writer.name("currentAccessCode")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.currentAccessCode)
    }
  }
}
