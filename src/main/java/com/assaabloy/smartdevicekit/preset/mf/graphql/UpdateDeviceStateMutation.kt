/*
 * Describes one GraphQL mutation that sends a device's battery alarm, battery percentage, status,
 * update time and global index for a deviceId, and reads back the confirmed deviceId. The Apollo
 * runtime writes the constructor values as variables through serializeVariables, sends the
 * document named by id, document and name, and parses the reply with adapter into Data. rootField
 * pairs the selection set with the schema's Mutation type so the response can be read field by
 * field.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.UpdateDeviceStateMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.UpdateDeviceStateMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.UpdateDeviceStateMutationSelections

/**
 * Every argument except deviceId defaults to Optional.Absent, so a caller sets only the state
 * values it has; deviceId has no default, matching its String! declaration in the document.
 */
data class UpdateDeviceStateMutation(
  val batteryAlarm: Optional<Int?> = Optional.Absent,
  val batteryPercentage: Optional<Int?> = Optional.Absent,
  val deviceId: String,
  val deviceStatus: Optional<Int?> = Optional.Absent,
  val updatedAt: Optional<String?> = Optional.Absent,
  val globalIndex: Optional<Int?> = Optional.Absent
) : Mutation<UpdateDeviceStateMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Delegates to the variables adapter, which reads this instance's properties, so the property
   * names line up with the $ variables in OPERATION_DOCUMENT.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    UpdateDeviceStateMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = UpdateDeviceStateMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).selections(UpdateDeviceStateMutationSelections.__root).build()

  /**
   * updateDeviceState is nullable, so callers must handle a reply where the server returns null
   * for the field.
   */
  data class Data(
    val updateDeviceState: UpdateDeviceState?
  ) : Mutation.Data

  /**
   * Holds only deviceId because that is the sole field the document selects.
   */
  data class UpdateDeviceState(
    val deviceId: String
  )

  companion object {
    const val OPERATION_ID: String =
        "b4579433a23333b233a8ded1e7e829bacad6dbb53945822e3803f9fd3d822cca"

    const val OPERATION_NAME: String = "UpdateDeviceState"

    /**
     * The query text declares deviceId as String! and the other five as nullable, mirroring the
     * constructor's defaults.
     */
    val OPERATION_DOCUMENT: String
      get() = "mutation UpdateDeviceState(\$batteryAlarm: Int, \$batteryPercentage: Int, \$deviceId: String!, \$deviceStatus: Int, \$updatedAt: String, \$globalIndex: Int) { updateDeviceState(batteryAlarm: \$batteryAlarm, batteryPercentage: \$batteryPercentage, deviceId: \$deviceId, deviceStatus: \$deviceStatus, updatedAt: \$updatedAt, globalIndex: \$globalIndex) { deviceId } }"
  }
}
