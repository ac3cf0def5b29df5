/*
 * Lists the fields requested by the addBLEAccessCode mutation, which takes a lockId variable and
 * returns an AccessCodes object.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.AccessCodes
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLInt
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object AddBLEAccessCodeMutationSelections {
  /**
   * Nullability follows the declared types. pendingList is a nullable list of nullable strings,
   * and pendingDeletePages is a nullable list of non-null ints. code and __typename are required,
   * and currentAccessCode may be null.
   */
  private val __addBLEAccessCode: List<CompiledSelection> = listOf(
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
    .build(),
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * The single lockId argument is filled from the operation variable of the same name.
   * __addBLEAccessCode must be declared above this property so that it is initialised first.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "addBLEAccessCode",
      type = AccessCodes.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "lockId",
        value = (CompiledVariable("lockId"))
      )
      .build()
    ))
    .selections(__addBLEAccessCode)
    .build()
  )
}
