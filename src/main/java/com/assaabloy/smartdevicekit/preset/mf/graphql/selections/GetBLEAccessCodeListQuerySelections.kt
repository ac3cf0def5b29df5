/*
 * Describes the getBLEAccessCodeList query as a tree of compiled selections: one root field that
 * takes a lockId variable and returns an AccessCodes object, from which four fields are read. The
 * private child list is declared before __root so it already exists when __root is initialized.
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

public object GetBLEAccessCodeListQuerySelections {
  /**
   * The nullability differs field by field. pendingList is a nullable list of nullable Strings,
   * and pendingDeletePages is a nullable list whose Int elements may not be null, because notNull
   * is applied before list(). code is a non-null String, while currentAccessCode may be null.
   */
  private val getBLEAccessCodeList: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "pendingList",
        type = GraphQLString.type.list()
      ).build(),
      CompiledField.Builder(
        name = "pendingDeletePages",
        type = GraphQLInt.type.notNull().list()
      ).build(),
      CompiledField.Builder(
        name = "code",
        type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
        name = "currentAccessCode",
        type = GraphQLString.type
      ).build()
  )

  /**
   * The variable here is spelled lockId, which is a different name from lockid used by the
   * signature, certificate and challenge queries.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "getBLEAccessCodeList",
        type = AccessCodes.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "lockId",
          value = CompiledVariable("lockId")
        ).build()))
      .selections(getBLEAccessCodeList)
      .build()
  )
}
