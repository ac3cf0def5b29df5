/*
 * Maps the JSON response of the random challenge query to and from its Kotlin model. Data reads
 * the nullable getRandomChallenge field and hands its object to GetRandomChallenge via
 * obj().nullable(), which consumes the braces and accepts a JSON null. The nested adapter collects
 * randomchallenge and __typename in any key order, fails if either is absent, and writes both back
 * in a fixed order.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetRandomChallengeQuery

object GetRandomChallengeQuery_ResponseAdapter {
  object Data : Adapter<GetRandomChallengeQuery.Data> {
    /**
     * Positions in this list are what selectName returns, so the 0 branch depends on
     * getRandomChallenge staying first.
     */
    val RESPONSE_NAMES: List<String> = listOf(
        "getRandomChallenge"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetRandomChallengeQuery.Data {
      var getRandomChallenge: GetRandomChallengeQuery.GetRandomChallenge? = null
      // Ends when selectName finds no further name from RESPONSE_NAMES. If getRandomChallenge
      // never appeared, Data is built with a null field.
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> getRandomChallenge =
              GetRandomChallenge.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetRandomChallengeQuery.Data(
          getRandomChallenge = getRandomChallenge
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetRandomChallengeQuery.Data,
    ) {
      writer.name("getRandomChallenge")
      GetRandomChallenge.obj().nullable().toJson(writer, customScalarAdapters,
          value.getRandomChallenge)
    }
  }

  object GetRandomChallenge : Adapter<GetRandomChallengeQuery.GetRandomChallenge> {
    val RESPONSE_NAMES: List<String> = listOf(
        "randomchallenge",
        "__typename"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        GetRandomChallengeQuery.GetRandomChallenge {
      var randomchallenge: String? = null
      var __typename: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> randomchallenge = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing randomchallenge or __typename leaves its variable null, so !! throws
      // NullPointerException instead of returning.
      return GetRandomChallengeQuery.GetRandomChallenge(
          randomchallenge = randomchallenge!!,
          __typename = __typename!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: GetRandomChallengeQuery.GetRandomChallenge,
    ) {
      // No braces are written here; the obj() wrapper that Data uses supplies them around these
      // pairs.
      writer.name("randomchallenge")
      StringAdapter.toJson(writer, customScalarAdapters, value.randomchallenge)
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    }
  }
}
