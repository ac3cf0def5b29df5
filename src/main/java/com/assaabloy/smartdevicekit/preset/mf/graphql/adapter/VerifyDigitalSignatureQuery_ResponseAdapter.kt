/*
 * Maps the JSON response of the signature verification query to its Kotlin model and back. Data
 * reads or writes the single nullable top-level field and passes its nested object to
 * VerifyDigitalSignature, which holds a required boolean verified and a required __typename.
 * Reading loops over keys by their index in RESPONSE_NAMES and builds the model once no further
 * key matches.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyDigitalSignatureQuery

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object VerifyDigitalSignatureQuery_ResponseAdapter {
  public object Data : Adapter<VerifyDigitalSignatureQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("verifyDigitalSignature")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VerifyDigitalSignatureQuery.Data {
      var verifyDigitalSignature: VerifyDigitalSignatureQuery.VerifyDigitalSignature? = null
      while (true) {
        // A response whose top-level key is absent or null yields Data with verifyDigitalSignature
        // = null.
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() places the nested reading inside a JSON object, and nullable() maps a JSON null
          // to null before the nested adapter is called.
          0 -> verifyDigitalSignature = VerifyDigitalSignature.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return VerifyDigitalSignatureQuery.Data(
        verifyDigitalSignature = verifyDigitalSignature
      )
    }
  
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VerifyDigitalSignatureQuery.Data) {
      writer.name("verifyDigitalSignature")
      VerifyDigitalSignature.obj().nullable().toJson(writer, customScalarAdapters, value.verifyDigitalSignature)
    }
  }

  public object VerifyDigitalSignature : Adapter<VerifyDigitalSignatureQuery.VerifyDigitalSignature>
      {
    /**
     * The branch numbers in fromJson follow this list: 0 is verified and 1 is __typename.
     */
    public val RESPONSE_NAMES: List<String> = listOf("verified", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VerifyDigitalSignatureQuery.VerifyDigitalSignature {
      var verified: Boolean? = null
      var __typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> verified = BooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Missing keys fail here. {"__typename":"X"} throws on verified!!, while
      // {"verified":true,"__typename":"X"} yields verified = true.
      return VerifyDigitalSignatureQuery.VerifyDigitalSignature(
        verified = verified!!,
        __typename = __typename!!
      )
    }

    /**
     * Output order is always verified, then __typename, whatever order the fields were read in.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VerifyDigitalSignatureQuery.VerifyDigitalSignature) {
      writer.name("verified")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.verified)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
