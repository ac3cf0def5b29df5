/*
 * Converts the JSON response of the digital signature encryption query to and from its Kotlin
 * model. Data reads the one top-level field and passes its nested object to
 * GetDigitalSignatureEncryption. It does so through obj().nullable(), which adds the object braces
 * and turns a JSON null into a null field. The nested adapter collects signature and __typename,
 * requires both, and toJson writes them back in a fixed order.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetDigitalSignatureEncryptionQuery

object GetDigitalSignatureEncryptionQuery_ResponseAdapter {
  object Data : Adapter<GetDigitalSignatureEncryptionQuery.Data> {
    /**
     * Each name's position here is the index selectName returns, so this list and the when
     * branches in fromJson must change together.
     */
    val RESPONSE_NAMES: List<String> = listOf(
        "getDigitalSignatureEncryption"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetDigitalSignatureEncryptionQuery.Data {
      var getDigitalSignatureEncryption: GetDigitalSignatureEncryptionQuery.GetDigitalSignatureEncryption? =
          null
      // Repeats until selectName gives no index from RESPONSE_NAMES. If the key never appears,
      // getDigitalSignatureEncryption stays null, and the nullable model field accepts that.
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> getDigitalSignatureEncryption =
              GetDigitalSignatureEncryption.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break
        }
      }
      return GetDigitalSignatureEncryptionQuery.Data(
          getDigitalSignatureEncryption = getDigitalSignatureEncryption
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetDigitalSignatureEncryptionQuery.Data,
    ) {
      writer.name("getDigitalSignatureEncryption")
      GetDigitalSignatureEncryption.obj().nullable().toJson(writer, customScalarAdapters,
          value.getDigitalSignatureEncryption)
    }
  }

  object GetDigitalSignatureEncryption :
      Adapter<GetDigitalSignatureEncryptionQuery.GetDigitalSignatureEncryption> {
    val RESPONSE_NAMES: List<String> = listOf(
        "signature",
        "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetDigitalSignatureEncryptionQuery.GetDigitalSignatureEncryption {
      var signature: String? = null
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> signature = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both values must have been read by now. If either key was missing, the !! throws
      // NullPointerException instead of building a partial object.
      return GetDigitalSignatureEncryptionQuery.GetDigitalSignatureEncryption(
          signature = signature!!,
          __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetDigitalSignatureEncryptionQuery.GetDigitalSignatureEncryption,
    ) {
      // Only names and values are written here; the braces around them come from the obj() wrapper
      // that Data applies.
      writer.name("signature")
      StringAdapter.toJson(writer, customScalarAdapters, value.signature)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
