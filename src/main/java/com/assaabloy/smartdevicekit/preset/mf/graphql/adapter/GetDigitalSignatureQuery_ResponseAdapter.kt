/*
 * Maps the JSON response of the digital signature query to and from its Kotlin model. Data handles
 * the single nullable top-level field and passes its object to GetDigitalSignature through
 * obj().nullable(). That nested adapter reads signature and __typename in whatever order the keys
 * arrive. It fails when either key is absent, and it writes both back in a fixed order.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetDigitalSignatureQuery

object GetDigitalSignatureQuery_ResponseAdapter {
  object Data : Adapter<GetDigitalSignatureQuery.Data> {
    /**
     * selectName returns positions in this list, so the 0 branch in fromJson relies on
     * getDigitalSignature being first.
     */
    val RESPONSE_NAMES: List<String> = listOf(
        "getDigitalSignature"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetDigitalSignatureQuery.Data {
      var getDigitalSignature: GetDigitalSignatureQuery.GetDigitalSignature? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> getDigitalSignature =
              GetDigitalSignature.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetDigitalSignatureQuery.Data(
          getDigitalSignature = getDigitalSignature
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetDigitalSignatureQuery.Data,
    ) {
      writer.name("getDigitalSignature")
      GetDigitalSignature.obj().nullable().toJson(writer, customScalarAdapters,
          value.getDigitalSignature)
    }
  }

  object GetDigitalSignature : Adapter<GetDigitalSignatureQuery.GetDigitalSignature> {
    val RESPONSE_NAMES: List<String> = listOf(
        "signature",
        "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetDigitalSignatureQuery.GetDigitalSignature {
      var signature: String? = null
      var __typename: String? = null
      while(true) {
        // Example: if the object's keys arrive as __typename then signature, selectName returns 1
        // and then 0, and both fields are filled. The next call returns no listed index and the
        // loop ends.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> signature = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both fields are required: a response missing either key makes !! throw
      // NullPointerException here.
      return GetDigitalSignatureQuery.GetDigitalSignature(
          signature = signature!!,
          __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetDigitalSignatureQuery.GetDigitalSignature,
    ) {
      // Braces are not written here; the obj() wrapper in Data writes them around these pairs.
      writer.name("signature")
      StringAdapter.toJson(writer, customScalarAdapters, value.signature)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
