/*
 * Describes the updateDeviceState mutation as a tree of compiled selections: a root field taking
 * six arguments bound to operation variables, returning a DeviceInfo from which deviceId is read.
 * It returns the same type and selects the same single field as updateDeviceSettings, but takes a
 * different set of arguments.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DeviceInfo
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object UpdateDeviceStateMutationSelections {
  /**
   * deviceId is a non-null String and is the only field read from the result.
   */
  private val updateDeviceState: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "deviceId",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * deviceId and updatedAt are arguments here as well as in updateDeviceSettings, while the
   * remaining four are specific to this mutation. Each value is read from the variable of the same
   * name, and DeviceInfo.type is nullable.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "updateDeviceState",
        type = DeviceInfo.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "batteryAlarm",
          value = CompiledVariable("batteryAlarm")
        ).build(),
        CompiledArgument.Builder(
          name = "batteryPercentage",
          value = CompiledVariable("batteryPercentage")
        ).build(),
        CompiledArgument.Builder(
          name = "deviceId",
          value = CompiledVariable("deviceId")
        ).build(),
        CompiledArgument.Builder(
          name = "deviceStatus",
          value = CompiledVariable("deviceStatus")
        ).build(),
        CompiledArgument.Builder(
          name = "globalIndex",
          value = CompiledVariable("globalIndex")
        ).build(),
        CompiledArgument.Builder(
          name = "updatedAt",
          value = CompiledVariable("updatedAt")
        ).build()))
      .selections(updateDeviceState)
      .build()
  )
}
