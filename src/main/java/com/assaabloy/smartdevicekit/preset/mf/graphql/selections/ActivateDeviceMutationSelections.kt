/*
 * Describes, as plain data for the Apollo runtime, the selection set of the activateDevice
 * mutation. There is one root field of type DeviceInfo. It takes fifteen arguments, each filled
 * from an operation variable, and asks back only for a non-null deviceId. Nothing here sends the
 * mutation; the lists only describe which arguments it passes and which fields it expects.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DeviceInfo
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

/**
 * Only __root is public, and the nested field list is reached through it.
 */
public object ActivateDeviceMutationSelections {
  /**
   * Must stay above __root. Object properties are initialised in declaration order, so moving this
   * list below would leave __root holding a null selection list.
   */
  private val __activateDevice: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "deviceId",
      type = GraphQLString.type.notNull()
    )
    .build()
  )

  /**
   * Each argument's value is a CompiledVariable with the same name as the argument, running
   * alphabetically from autoLockTime to unitId. Renaming an argument therefore needs its
   * CompiledVariable renamed to match the operation's variable.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "activateDevice",
      type = DeviceInfo.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "autoLockTime",
        value = (CompiledVariable("autoLockTime"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "bleAdvertisement",
        value = (CompiledVariable("bleAdvertisement"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "buzzerEnabled",
        value = (CompiledVariable("buzzerEnabled"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "deviceId",
        value = (CompiledVariable("deviceId"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "deviceType",
        value = (CompiledVariable("deviceType"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "firmwareMetaData",
        value = (CompiledVariable("firmwareMetaData"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "firmwareVersion",
        value = (CompiledVariable("firmwareVersion"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "hardwareVariant",
        value = (CompiledVariable("hardwareVariant"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "modelNumber",
        value = (CompiledVariable("modelNumber"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "modelType",
        value = (CompiledVariable("modelType"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "productFamily",
        value = (CompiledVariable("productFamily"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "productType",
        value = (CompiledVariable("productType"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "secureMode",
        value = (CompiledVariable("secureMode"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "sku",
        value = (CompiledVariable("sku"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "unitId",
        value = (CompiledVariable("unitId"))
      )
      .build()
    ))
    .selections(__activateDevice)
    .build()
  )
}
