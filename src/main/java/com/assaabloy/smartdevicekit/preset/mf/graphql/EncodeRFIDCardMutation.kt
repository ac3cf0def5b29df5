/*
 * Defines a GraphQL mutation that encodes a card from a site, a card name, an email and optional
 * access and schedule fields, and reads back one accessCodeList string. Apollo takes the operation
 * text and name from document() and name(). It writes the twelve variables by passing this object
 * to the variables adapter, then parses the reply into Data with the response adapter. All times
 * and repeat days are plain strings here, so any format check depends on the server.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.EncodeRFIDCardMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.EncodeRFIDCardMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.EncodeRFIDCardMutationSelections

/**
 * Only cardName, email and siteId are plain values, matching the String! variables. accessIds and
 * repeatDays allow null elements (List<String?>, [String]), while accessPoints and locks do not
 * (List<String>, [String!]). Every other field defaults to Absent, which is kept apart from an
 * explicit Present(null).
 */
data class EncodeRFIDCardMutation(
  val accessIds: Optional<List<String?>?> = Optional.Absent,
  val accessPoints: Optional<List<String>?> = Optional.Absent,
  val badgeId: Optional<String?> = Optional.Absent,
  val cardName: String,
  val email: String,
  val expireTime: Optional<String?> = Optional.Absent,
  val locks: Optional<List<String>?> = Optional.Absent,
  val repeatDays: Optional<List<String?>?> = Optional.Absent,
  val repeatEndTime: Optional<String?> = Optional.Absent,
  val repeatStartTime: Optional<String?> = Optional.Absent,
  val siteId: String,
  val startTime: Optional<String?> = Optional.Absent
) : Mutation<EncodeRFIDCardMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
      EncodeRFIDCardMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> =
      EncodeRFIDCardMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).selections(EncodeRFIDCardMutationSelections.__root).build()

  /**
   * A null encodeRFIDCard still yields a Data; when the object is present, accessCodeList is
   * non-null.
   */
  data class Data(
    val encodeRFIDCard: EncodeRFIDCard?
  ) : Mutation.Data

  data class EncodeRFIDCard(
    val accessCodeList: String
  )

  companion object {
    const val OPERATION_ID: String =
        "2909bb6a50cec57038763ee95fb875a603af2accea7d25340dcb2f05d01b0066"

    /**
     * Each of the twelve declared variables maps to the constructor parameter of the same name and
     * in the same order, and its nullability matches that parameter. When a parameter is added or
     * renamed, this text has to change with it, and the escaped $ keeps each name literal instead
     * of a Kotlin template.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "mutation EncodeRFIDCard(\$accessIds: [String], \$accessPoints: [String!], \$badgeId: String, \$cardName: String!, \$email: String!, \$expireTime: String, \$locks: [String!], \$repeatDays: [String], \$repeatEndTime: String, \$repeatStartTime: String, \$siteId: String!, \$startTime: String) { encodeRFIDCard(accessIds: \$accessIds, accessPoints: \$accessPoints, badgeId: \$badgeId, cardName: \$cardName, email: \$email, expireTime: \$expireTime, locks: \$locks, repeatDays: \$repeatDays, repeatEndTime: \$repeatEndTime, repeatStartTime: \$repeatStartTime, siteId: \$siteId, startTime: \$startTime) { accessCodeList } }"

    const val OPERATION_NAME: String = "EncodeRFIDCard"
  }
}
