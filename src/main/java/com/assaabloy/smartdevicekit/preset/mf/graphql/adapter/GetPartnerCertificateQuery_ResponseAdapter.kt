/*
 * Converts the JSON response of the partner certificate query to and from its Kotlin model. Data
 * reads the nullable getPartnerCertificate field and delegates its object to GetPartnerCertificate
 * through obj().nullable(). The nested adapter collects certificate and __typename, insists that
 * both are present, and serializes them in the same order as RESPONSE_NAMES.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetPartnerCertificateQuery

object GetPartnerCertificateQuery_ResponseAdapter {
  object Data : Adapter<GetPartnerCertificateQuery.Data> {
    /**
     * The index selectName reports is this list's position, so the single 0 branch below matches
     * getPartnerCertificate.
     */
    val RESPONSE_NAMES: List<String> = listOf(
        "getPartnerCertificate"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetPartnerCertificateQuery.Data {
      var getPartnerCertificate: GetPartnerCertificateQuery.GetPartnerCertificate? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // nullable() turns a JSON null here into a null field before the nested adapter sees it.
          // The obj() wrapper consumes the object's opening and closing braces.
          0 -> getPartnerCertificate =
              GetPartnerCertificate.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetPartnerCertificateQuery.Data(
          getPartnerCertificate = getPartnerCertificate
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetPartnerCertificateQuery.Data,
    ) {
      writer.name("getPartnerCertificate")
      GetPartnerCertificate.obj().nullable().toJson(writer, customScalarAdapters,
          value.getPartnerCertificate)
    }
  }

  object GetPartnerCertificate : Adapter<GetPartnerCertificateQuery.GetPartnerCertificate> {
    val RESPONSE_NAMES: List<String> = listOf(
        "certificate",
        "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetPartnerCertificateQuery.GetPartnerCertificate {
      var certificate: String? = null
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> certificate = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If the certificate or __typename key never arrived, its variable is still null and !!
      // throws NullPointerException.
      return GetPartnerCertificateQuery.GetPartnerCertificate(
          certificate = certificate!!,
          __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetPartnerCertificateQuery.GetPartnerCertificate,
    ) {
      // Only the two pairs are written; the surrounding object braces come from obj() in Data.
      writer.name("certificate")
      StringAdapter.toJson(writer, customScalarAdapters, value.certificate)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
