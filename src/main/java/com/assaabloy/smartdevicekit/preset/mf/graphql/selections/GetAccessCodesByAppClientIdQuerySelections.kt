/*
 * Describes the getAccessCodesByAppClientId query as a tree of compiled selections: a root field
 * that takes an appClientId variable and returns a list of objects, each with a device id and an
 * access code. The per-item selections are built first and are attached once to the list field, so
 * they apply to every element.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.UserAppClientIdAccessCodes

public object GetAccessCodesByAppClientIdQuerySelections {
  /**
   * Both fields are non-null Strings, so each object in the list carries a deviceId and an
   * accessCode.
   */
  private val getAccessCodesByAppClientId: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "deviceId",
        type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
        name = "accessCode",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * list() without notNull makes this a nullable list of nullable UserAppClientIdAccessCodes, so
   * the whole result and any single element may be null.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "getAccessCodesByAppClientId",
        type = UserAppClientIdAccessCodes.type.list()
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "appClientId",
          value = CompiledVariable("appClientId")
        ).build()))
      .selections(getAccessCodesByAppClientId)
      .build()
  )
}
