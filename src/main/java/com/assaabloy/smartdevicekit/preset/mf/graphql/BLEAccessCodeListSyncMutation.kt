/*
 * Wraps the BLEAccessCodeListSync GraphQL mutation for Apollo Kotlin. The lockId and code values
 * become the operation's variables, serializeVariables writes them as JSON, and adapter() parses
 * the reply into Data. The reply field is polymorphic, so BLEAccessCodeListSync carries __typename
 * plus one nullable property per inline fragment, and callers check which one is filled. The
 * companion constants supply the id, text and name that Apollo sends with each request.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.BLEAccessCodeListSyncMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.BLEAccessCodeListSyncMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.BLEAccessCodeListSyncMutationSelections

/**
 * mutation BLEAccessCodeListSync(
 *   $lockId: String!
 *   $code: String!
 * ) {
 *   bLEAccessCodeListSync(lockId: $lockId, code: $code) {
 *     __typename
 *     ... on LockId {
 *       lockId
 *     }
 *     ... on AccessCodes {
 *       pendingList
 *       pendingDeletePages
 *       code
 *       currentAccessCode
 *     }
 *   }
 * }
 */
data class BLEAccessCodeListSyncMutation(
  val lockId: String,
  val `code`: String
) : Mutation<BLEAccessCodeListSyncMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
  ) {
    // Writes lockId and code as the request's variables object. Both are non-null strings,
    // matching the String! declarations in the operation text.
    BLEAccessCodeListSyncMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = BLEAccessCodeListSyncMutation_ResponseAdapter.Data.obj()

  /**
   * Describes the selection tree under the Mutation root. Apollo uses it to walk the response
   * outside the JSON adapter, such as when writing to a normalized cache.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).selections(BLEAccessCodeListSyncMutationSelections.__root).build()

  data class Data(
    val bLEAccessCodeListSync: BLEAccessCodeListSync?
  ) : Mutation.Data

  /**
   * __typename names the concrete result type, which decides whether onLockId or onAccessCodes
   * holds the data.
   */
  data class BLEAccessCodeListSync(
    val __typename: String,
    val onLockId: OnLockId?,
    val onAccessCodes: OnAccessCodes?
  )

  data class OnLockId(
    val lockId: String
  )

  /**
   * Only code is required. pendingList may be absent and may contain null entries, while
   * pendingDeletePages, when present, holds no nulls.
   */
  data class OnAccessCodes(
    val pendingList: List<String?>?,
    val pendingDeletePages: List<Int>?,
    val `code`: String,
    val currentAccessCode: String?
  )

  companion object {
    const val OPERATION_ID: String =
        "2846b4c10af217db58d562e5ca175731b0661a5fe4a8e865cb7b6cff72359442"

    val OPERATION_DOCUMENT: String
      get() =
        "mutation BLEAccessCodeListSync(\$lockId: String!, \$code: String!) { bLEAccessCodeListSync(lockId: \$lockId, code: \$code) { __typename ... on LockId { lockId } ... on AccessCodes { pendingList pendingDeletePages code currentAccessCode } } }"

    const val OPERATION_NAME: String = "BLEAccessCodeListSync"
  }
}
