/*
 * Describes the syncBulkEventHistory mutation as a tree of compiled selections: a root field that
 * takes an events variable and returns a GenericResponse, from which only a success flag is read.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GenericResponse
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLBoolean

public object SyncBulkEventHistoryMutationSelections {
  /**
   * success is a nullable Boolean, so callers may receive true, false or null.
   */
  private val syncBulkEventHistory: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "success",
        type = GraphQLBoolean.type
      ).build()
  )

  /**
   * The single argument events is bound to the operation variable of the same name.
   * GenericResponse.type is nullable.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "syncBulkEventHistory",
        type = GenericResponse.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "events",
          value = CompiledVariable("events")
        ).build()))
      .selections(syncBulkEventHistory)
      .build()
  )
}
