/*
 * Maps the JSON response of the encryption-variant signature verification query to its Kotlin
 * model and back. Data handles the single top-level field, which may be null, and passes its
 * nested object to VerifyDigitalSignatureEncryption. That adapter reads a required boolean
 * verified and a required __typename string. Both adapters read keys by their index in
 * RESPONSE_NAMES until none match, then build the model.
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
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyDigitalSignatureEncryptionQuery

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public object VerifyDigitalSignatureEncryptionQuery_ResponseAdapter {
  public object Data : Adapter<VerifyDigitalSignatureEncryptionQuery.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("verifyDigitalSignatureEncryption")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VerifyDigitalSignatureEncryptionQuery.Data {
      var verifyDigitalSignatureEncryption: VerifyDigitalSignatureEncryptionQuery.VerifyDigitalSignatureEncryption? = null
      while (true) {
        // Stops when selectName returns no index of RESPONSE_NAMES. A missing field leaves the
        // result null rather than failing.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> verifyDigitalSignatureEncryption = VerifyDigitalSignatureEncryption.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return VerifyDigitalSignatureEncryptionQuery.Data(
        verifyDigitalSignatureEncryption = verifyDigitalSignatureEncryption
      )
    }
  
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VerifyDigitalSignatureEncryptionQuery.Data) {
      writer.name("verifyDigitalSignatureEncryption")
      VerifyDigitalSignatureEncryption.obj().nullable().toJson(writer, customScalarAdapters, value.verifyDigitalSignatureEncryption)
    }
  }

  public object VerifyDigitalSignatureEncryption :
      Adapter<VerifyDigitalSignatureEncryptionQuery.VerifyDigitalSignatureEncryption> {
    /**
     * Index 0 is verified and index 1 is __typename. The when branches below depend on this order,
     * so reordering the list means renumbering them.
     */
    public val RESPONSE_NAMES: List<String> = listOf("verified", "__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VerifyDigitalSignatureEncryptionQuery.VerifyDigitalSignatureEncryption {
      var verified: Boolean? = null
      var __typename: String? = null
      // Keys can arrive in any order, because each one is matched by its index in RESPONSE_NAMES
      // rather than by its position in the JSON.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> verified = BooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both !! throw if their key was missing. For example, {"verified":true} without __typename
      // fails, while {"verified":false,"__typename":"X"} yields verified = false.
      return VerifyDigitalSignatureEncryptionQuery.VerifyDigitalSignatureEncryption(
        verified = verified!!,
        __typename = __typename!!
      )
    }

    /**
     * Writes verified before __typename into an object that the caller or obj() has already
     * opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VerifyDigitalSignatureEncryptionQuery.VerifyDigitalSignatureEncryption) {
      writer.name("verified")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.verified)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
