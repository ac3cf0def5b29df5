/*
 * Describes the deleteDevice mutation: a single deviceId variable is passed in, and only the
 * non-null deviceId of the returned DeviceInfo is requested.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DeviceInfo
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object DeleteDeviceMutationSelections {
  /**
   * Declared above __root so that it is initialised before __root passes it to .selections().
   */
  private val __deleteDevice: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "deviceId",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * The only argument is deviceId, bound to the operation variable of that name.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "deleteDevice",
      type = DeviceInfo.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "deviceId",
        value = (CompiledVariable("deviceId"))
      )
      .build()
    ))
    .selections(__deleteDevice)
    .build()
  )
}
