/*
 * Turns the JSON of the VerifyLockCertificate query result into Kotlin objects and back. Data
 * reads the top-level verifyLockCertificate field and hands its body to the nested
 * VerifyLockCertificate adapter. Neither adapter writes object braces itself: the nested one is
 * used only through obj().nullable(), and Data leaves the enclosing object to its caller.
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
import com.assaabloy.smartdevicekit.preset.mf.graphql.VerifyLockCertificateQuery

object VerifyLockCertificateQuery_ResponseAdapter {
  /**
   * @return an [com.apollographql.apollo3.api.Adapter] for the type [VerifyLockCertificate]
   */
  object VerifyLockCertificate : Adapter<VerifyLockCertificateQuery.VerifyLockCertificate> {
    /**
     * selectName returns a position in this list, so 0 means verified and 1 means __typename.
     * Reordering the list without also changing the when branches would swap the two fields.
     */
    val RESPONSE_NAMES: List<String> = listOf(
      "verified",
      "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        VerifyLockCertificateQuery.VerifyLockCertificate {
      // Both start as null so that a field missing from the JSON can be detected after the loop.
      var _verified: Boolean? = null
      var __typename: String? = null

      while(true) {
        // Fields may arrive in either order, and each match fills its own variable. Any selectName
        // result other than 0 or 1 ends the loop.
        when(reader.selectName(RESPONSE_NAMES)) {
          0 -> _verified = BooleanAdapter.fromJson(reader, customScalarAdapters)


          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)


          else -> break
        }
      }
      // Both fields are required: the !! calls throw a NullPointerException if verified or
      // __typename never appeared.
      return VerifyLockCertificateQuery.VerifyLockCertificate(
      verified = _verified!!,
        __typename = __typename!!
      )
    }

    /**
     * Writes only the two name/value pairs, always in this order. The obj() wrapper opens and
     * closes the surrounding object.
     */
    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: VerifyLockCertificateQuery.VerifyLockCertificate,
    ) {
      writer.name("verified")
      BooleanAdapter.toJson(writer, customScalarAdapters, `value`.verified)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, `value`.__typename)
    }
  }

  /**
   * @return an [com.apollographql.apollo3.api.Adapter] for the type
   * [VerifyLockCertificateQuery.Data]
   */
  object Data : Adapter<VerifyLockCertificateQuery.Data> {
    val RESPONSE_NAMES: List<String> = listOf(
      "verifyLockCertificate"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        VerifyLockCertificateQuery.Data {
      var _verifyLockCertificate: VerifyLockCertificateQuery.VerifyLockCertificate? = null

      while(true) {
        when(reader.selectName(RESPONSE_NAMES)) {
          // nullable() lets a JSON null through as a Kotlin null, and obj() reads the nested
          // object's braces around VerifyLockCertificate.fromJson.
          0 -> _verifyLockCertificate =
              VerifyLockCertificate.obj().nullable().fromJson(reader,
              customScalarAdapters)

          else -> break
        }
      }
      // If the key never appeared, this field stays null instead of throwing, unlike the nested
      // adapter's required fields.
      return VerifyLockCertificateQuery.Data(
      verifyLockCertificate = _verifyLockCertificate
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: VerifyLockCertificateQuery.Data,
    ) {
      writer.name("verifyLockCertificate")
      VerifyLockCertificate.obj().nullable().toJson(writer, customScalarAdapters,
          `value`.verifyLockCertificate)
    }
  }
}
