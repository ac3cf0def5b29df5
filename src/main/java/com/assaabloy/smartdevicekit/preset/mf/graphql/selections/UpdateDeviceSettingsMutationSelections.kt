/*
 * Describes the updateDeviceSettings mutation as a tree of compiled selections: one root field
 * with ten arguments, each read from the operation variable of the same name, returning a
 * DeviceInfo from which only deviceId is read back. The child list is declared before __root
 * because object properties are initialized in textual order and __root takes its reference to
 * that list when it is built.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DeviceInfo
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object UpdateDeviceSettingsMutationSelections {
  /**
   * Only deviceId is read back, and it is a non-null String.
   */
  private val updateDeviceSettings: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "deviceId",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * Argument names are listed alphabetically, and each CompiledVariable repeats its argument's
   * name. For example, the argument secureModeUserTypes takes its value from the variable
   * secureModeUserTypes, so adding a new setting means adding a builder here with both names set
   * the same way. The DeviceInfo result may be null.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "updateDeviceSettings",
        type = DeviceInfo.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "autoLockEnabled",
          value = CompiledVariable("autoLockEnabled")
        ).build(),
        CompiledArgument.Builder(
          name = "autoLockTime",
          value = CompiledVariable("autoLockTime")
        ).build(),
        CompiledArgument.Builder(
          name = "buzzerEnabled",
          value = CompiledVariable("buzzerEnabled")
        ).build(),
        CompiledArgument.Builder(
          name = "deviceId",
          value = CompiledVariable("deviceId")
        ).build(),
        CompiledArgument.Builder(
          name = "deviceName",
          value = CompiledVariable("deviceName")
        ).build(),
        CompiledArgument.Builder(
          name = "firmwareVersion",
          value = CompiledVariable("firmwareVersion")
        ).build(),
        CompiledArgument.Builder(
          name = "secureMode",
          value = CompiledVariable("secureMode")
        ).build(),
        CompiledArgument.Builder(
          name = "secureModeSettings",
          value = CompiledVariable("secureModeSettings")
        ).build(),
        CompiledArgument.Builder(
          name = "secureModeUserTypes",
          value = CompiledVariable("secureModeUserTypes")
        ).build(),
        CompiledArgument.Builder(
          name = "updatedAt",
          value = CompiledVariable("updatedAt")
        ).build()))
      .selections(updateDeviceSettings)
      .build()
  )
}
