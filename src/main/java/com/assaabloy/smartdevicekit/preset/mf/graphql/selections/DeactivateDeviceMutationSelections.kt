/*
 * Describes the deactivateDevice mutation: it passes deviceId and factoryReset variables and reads
 * back only the non-null deviceId of the resulting DeviceInfo.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DeviceInfo
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object DeactivateDeviceMutationSelections {
  /**
   * Must precede __root, since object properties initialise top to bottom and __root reads this
   * list.
   */
  private val __deactivateDevice: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "deviceId",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * factoryReset is passed alongside deviceId, and both are filled from variables of the same
   * names.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "deactivateDevice",
      type = DeviceInfo.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "deviceId",
        value = (CompiledVariable("deviceId"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "factoryReset",
        value = (CompiledVariable("factoryReset"))
      )
      .build()
    ))
    .selections(__deactivateDevice)
    .build()
  )
}
