/*
 * Describes the bLEAccessCodeListSync mutation, whose BLESyncResponse result is told apart by
 * __typename as either a LockId or an AccessCodes shape. The root field passes the code and lockId
 * variables. The nested list always asks for __typename and then adds one inline fragment per
 * concrete type, each with its own field list.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BLESyncResponse
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLInt
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object BLEAccessCodeListSyncMutationSelections {
  /**
   * Applies only when __typename is LockId, and then carries a single required lockId.
   */
  private val __onLockId: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "lockId",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * Applies only when __typename is AccessCodes. pendingList and currentAccessCode may be null,
   * pendingDeletePages is a nullable list of non-null ints, and code is required.
   */
  private val __onAccessCodes: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "pendingList",
      type = GraphQLString.type.list()
    )
    .build(),
    CompiledField.Builder(
      name = "pendingDeletePages",
      type = GraphQLInt.type.notNull().list()
    )
    .build(),
    CompiledField.Builder(
      name = "code",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "currentAccessCode",
      type = GraphQLString.type
    )
    .build()
  )

  /**
   * __typename decides which fragment's fields apply, so it is selected unconditionally. Each
   * fragment's possibleTypes names only its own type condition. The two fragment lists above must
   * be initialised before this list uses them.
   */
  private val __bLEAccessCodeListSync: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledFragment.Builder(
      typeCondition = "LockId",
      possibleTypes = listOf("LockId")
    )
    .selections(__onLockId)
    .build(),
    CompiledFragment.Builder(
      typeCondition = "AccessCodes",
      possibleTypes = listOf("AccessCodes")
    )
    .selections(__onAccessCodes)
    .build()
  )

  /**
   * Both arguments, code and lockId, come from the operation variables of the same names.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "bLEAccessCodeListSync",
      type = BLESyncResponse.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "code",
        value = (CompiledVariable("code"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "lockId",
        value = (CompiledVariable("lockId"))
      )
      .build()
    ))
    .selections(__bLEAccessCodeListSync)
    .build()
  )
}
