/*
 * Maps the block list mutation's JSON response to EncodeBlockListMutation.Data and back. Data's
 * adapter reads the "encodeBlockList" key and passes its object to the EncodeBlockList adapter. It
 * goes through obj() for the braces and nullable() so that a JSON null becomes a null field. The
 * nested adapter reads cardList as a single required string, not as an array.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeBlockListMutation

public object EncodeBlockListMutation_ResponseAdapter {
  public object Data : Adapter<EncodeBlockListMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("encodeBlockList")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EncodeBlockListMutation.Data {
      var _encodeBlockList: EncodeBlockListMutation.EncodeBlockList? = null
      // The loop ends as soon as selectName returns anything other than 0.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Example: {"encodeBlockList": null} gives Data with a null encodeBlockList, and the
          // nested adapter is never called.
          0 -> _encodeBlockList = EncodeBlockList.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return EncodeBlockListMutation.Data(
        encodeBlockList = _encodeBlockList
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: EncodeBlockListMutation.Data
    ) {
      writer.name("encodeBlockList")
      EncodeBlockList.obj().nullable().toJson(writer, customScalarAdapters, value.encodeBlockList)
    }
  }

  public object EncodeBlockList : Adapter<EncodeBlockListMutation.EncodeBlockList> {
    public val RESPONSE_NAMES: List<String> = listOf("cardList")

    override
        fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EncodeBlockListMutation.EncodeBlockList {
      var _cardList: String? = null
      // Only "cardList" is consumed before the loop exits.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _cardList = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If "cardList" is absent, the local is still null and !! throws NullPointerException, so
      // the response cannot be parsed without it.
      return EncodeBlockListMutation.EncodeBlockList(
        cardList = _cardList!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: EncodeBlockListMutation.EncodeBlockList
    ) {
      // The value is written as one JSON string, and the braces come from the obj() wrapper in
      // Data.toJson.
      writer.name("cardList")
      StringAdapter.toJson(writer, customScalarAdapters, value.cardList)
    }
  }
}
