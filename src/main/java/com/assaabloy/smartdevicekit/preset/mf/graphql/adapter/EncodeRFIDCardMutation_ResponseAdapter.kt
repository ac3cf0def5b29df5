/*
 * Converts the JSON response of the RFID card encoding mutation to and from Kotlin objects. Data
 * reads the top-level encodeRFIDCard field and hands its object to EncodeRFIDCard, which reads a
 * single accessCodeList string. The outer field may be null, but once that object is present,
 * accessCodeList is required.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeRFIDCardMutation

public object EncodeRFIDCardMutation_ResponseAdapter {
  public object Data : Adapter<EncodeRFIDCardMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "encodeRFIDCard"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EncodeRFIDCardMutation.Data {
      var _encodeRFIDCard: EncodeRFIDCardMutation.EncodeRFIDCard? = null

      // Each pass reads one field name. A repeated key overwrites the earlier value, and any
      // result other than index 0 ends the loop.
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps EncodeRFIDCard with the object begin/end handling. nullable() turns a JSON
          // null into a null field instead of an error.
          0 -> _encodeRFIDCard = EncodeRFIDCard.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }

      return EncodeRFIDCardMutation.Data(
        encodeRFIDCard = _encodeRFIDCard
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: EncodeRFIDCardMutation.Data
    ) {
      writer.name("encodeRFIDCard")
      EncodeRFIDCard.obj().nullable().toJson(writer, customScalarAdapters, value.encodeRFIDCard)
    }
  }

  public object EncodeRFIDCard : Adapter<EncodeRFIDCardMutation.EncodeRFIDCard> {
    public val RESPONSE_NAMES: List<String> = listOf(
      "accessCodeList"
    )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        EncodeRFIDCardMutation.EncodeRFIDCard {
      var _accessCodeList: String? = null

      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _accessCodeList = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // Throws NullPointerException when the object had no accessCodeList key, so a present object
      // without it fails the whole parse.
      return EncodeRFIDCardMutation.EncodeRFIDCard(
        accessCodeList = _accessCodeList!!
      )
    }

    public override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: EncodeRFIDCardMutation.EncodeRFIDCard
    ) {
      writer.name("accessCodeList")
      StringAdapter.toJson(writer, customScalarAdapters, value.accessCodeList)
    }
  }
}
