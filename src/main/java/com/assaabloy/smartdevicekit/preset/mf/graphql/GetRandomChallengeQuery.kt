/*
 * Describes one GraphQL query that sends a lock id and reads back a random challenge string.
 * Apollo sends document() or id() with the request, calls serializeVariables() to write $lockid,
 * and calls adapter() to turn the JSON "data" object into Data. rootField() gives the cache the
 * same selection shape. The class holds no state beyond lockid, so one instance can be reused for
 * repeated requests.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetRandomChallengeQuery_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.GetRandomChallengeQuery_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.GetRandomChallengeQuerySelections

data class GetRandomChallengeQuery(
  val lockid: String,
) : Query<GetRandomChallengeQuery.Data> {
  /**
   * Apollo can send this fixed id in place of the document text when persisted queries are in use,
   * so it must stay paired with OPERATION_DOCUMENT.
   */
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Query.type
  ).selections(GetRandomChallengeQuerySelections.__root).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    GetRandomChallengeQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = GetRandomChallengeQuery_ResponseAdapter.Data.obj()

  /**
   * getRandomChallenge is nullable, so callers must handle a response whose field came back null.
   */
  data class Data(
    val getRandomChallenge: GetRandomChallenge?,
  ) : Query.Data

  data class GetRandomChallenge(
    val randomchallenge: String,
    val __typename: String,
  )

  companion object {
    const val OPERATION_ID: String =
        "8fe9a7d6e4f9db8885dfa967c832302e7d95d3ae9b2b928f93acb8f577af976a"

    const val OPERATION_NAME: String = "GetRandomChallenge"

    val OPERATION_DOCUMENT: String = "query GetRandomChallenge(\$lockid: String!) { getRandomChallenge(lockid: \$lockid) { randomchallenge __typename } }"
  }
}
