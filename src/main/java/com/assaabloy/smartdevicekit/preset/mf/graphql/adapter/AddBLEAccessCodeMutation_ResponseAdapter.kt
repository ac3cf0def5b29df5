/*
 * Converts the JSON response of AddBLEAccessCodeMutation into its Data and AddBLEAccessCode
 * classes, and back again. Data.fromJson reads the top-level addBLEAccessCode object and passes it
 * to the AddBLEAccessCode adapter. That adapter fills five fields, two of them lists, from the
 * matching JSON keys. toJson writes every field back in the same order, nulls included.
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
import com.assaabloy.smartdevicekit.preset.mf.graphql.AddBLEAccessCodeMutation

object AddBLEAccessCodeMutation_ResponseAdapter {
  object Data : Adapter<AddBLEAccessCodeMutation.Data> {
    val RESPONSE_NAMES: List<String> = listOf("addBLEAccessCode")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AddBLEAccessCodeMutation.Data {
      var addBLEAccessCode: AddBLEAccessCodeMutation.AddBLEAccessCode? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> addBLEAccessCode = AddBLEAccessCode.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return AddBLEAccessCodeMutation.Data(
        addBLEAccessCode = addBLEAccessCode
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AddBLEAccessCodeMutation.Data,
    ) {
      writer.name("addBLEAccessCode")
      AddBLEAccessCode.obj().nullable().toJson(writer,
          customScalarAdapters, value.addBLEAccessCode)
    }
  }

  object AddBLEAccessCode : Adapter<AddBLEAccessCodeMutation.AddBLEAccessCode> {
    /**
     * The when branches in fromJson map index 0 to pendingList through index 4 to __typename, so
     * reordering this list without them would store values in the wrong fields.
     */
    val RESPONSE_NAMES: List<String> = listOf("pendingList", "pendingDeletePages", "code",
        "currentAccessCode", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        AddBLEAccessCodeMutation.AddBLEAccessCode {
      var pendingList: List<String?>? = null
      var pendingDeletePages: List<Int>? = null
      var code: String? = null
      var currentAccessCode: String? = null
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The outer nullable() lets the whole list be null, while NullableStringAdapter lets
          // single entries be null. For example, ["a", null] is kept as a list of two.
          0 -> pendingList =
              NullableStringAdapter.list().nullable().fromJson(reader,
              customScalarAdapters)
          // IntAdapter has no nullable() wrapper here, so a null entry is not accepted; only the
          // list itself may be null.
          1 -> pendingDeletePages =
              IntAdapter.list().nullable().fromJson(reader, customScalarAdapters)
          2 -> code = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> currentAccessCode = NullableStringAdapter.fromJson(reader,
              customScalarAdapters)
          4 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // code and __typename are required. If either key never arrived, its !! throws a
      // NullPointerException; the other three fields may stay null.
      return AddBLEAccessCodeMutation.AddBLEAccessCode(
        pendingList = pendingList,
        pendingDeletePages = pendingDeletePages,
        code = code!!,
        currentAccessCode = currentAccessCode,
        __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: AddBLEAccessCodeMutation.AddBLEAccessCode,
    ) {
      // Every field is written, even when null, so the output always carries all five keys.
      writer.name("pendingList")
      NullableStringAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.pendingList)

      writer.name("pendingDeletePages")
      IntAdapter.list().nullable().toJson(writer, customScalarAdapters,
          value.pendingDeletePages)

      writer.name("code")
      StringAdapter.toJson(writer, customScalarAdapters, value.code)

      writer.name("currentAccessCode")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.currentAccessCode)

      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
