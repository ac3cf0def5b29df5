/*
 * Describes one GraphQL mutation that sends a device id plus any chosen settings, and reads back
 * the device id from the reply. The constructor fields are the operation's variables, and
 * serializeVariables hands them to a generated variables adapter. adapter() and rootField() supply
 * the parsing and the selection tree for the response. document(), id() and name() return the
 * companion constants, so every instance shares the same text, identifier and name. Only deviceId
 * is required; every other variable defaults to Optional.Absent.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.UpdateDeviceSettingsMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.UpdateDeviceSettingsMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.UpdateDeviceSettingsMutationSelections
import java.io.IOException

/**
 * GraphQL mutation operation to update multiple settings of a device.
 */
data class UpdateDeviceSettingsMutation(
  val autoLockEnabled: Optional<String?> = Optional.Absent,
  val autoLockTime: Optional<Int?> = Optional.Absent,
  val buzzerEnabled: Optional<String?> = Optional.Absent,
  val deviceId: String,
  val deviceName: Optional<String?> = Optional.Absent,
  val firmwareVersion: Optional<String?> = Optional.Absent,
  val secureMode: Optional<String?> = Optional.Absent,
  val secureModeSettings: Optional<Boolean?> = Optional.Absent,
  val secureModeUserTypes: Optional<List<Int?>?> = Optional.Absent,
  val updatedAt: Optional<String?> = Optional.Absent,
) : Mutation<UpdateDeviceSettingsMutation.Data> {
  /**
   * Top-level response; updateDeviceSettings is nullable, so callers must handle a reply where it
   * is null.
   */
  data class Data(
    val updateDeviceSettings: UpdateDeviceSettings?
  ) : Mutation.Data

  /**
   * Holds only deviceId because that is the sole field the document's selection asks for.
   */
  data class UpdateDeviceSettings(
    val deviceId: String
  )

  override fun adapter(): Adapter<Data> =
    UpdateDeviceSettingsMutation_ResponseAdapter.Data.obj()

  override fun document(): String = OPERATION_DOCUMENT

  override fun id(): String = OPERATION_ID

  override fun name(): String = OPERATION_NAME

  /**
   * The root is named data and typed as the schema's Mutation type, with the generated __root
   * selections placed beneath it.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).selections(UpdateDeviceSettingsMutationSelections.__root).build()

  /**
   * Writes this instance's variables as JSON; an IOException from the writer propagates to the
   * caller.
   */
  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters):
      Unit = UpdateDeviceSettingsMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  companion object {
    const val OPERATION_ID: String =
        "4cbb132dc03b3b3baa3e83125d063cf650e9ba137aa7db32aa2ba1aa759bdafa"

    // A getter rather than a const, so the string is produced on each access; each dollar sign is
    // escaped so Kotlin treats it as text, not a string template.
    val OPERATION_DOCUMENT: String
      get() = "mutation UpdateDeviceSettings(\$autoLockEnabled: String, \$autoLockTime: Int, \$buzzerEnabled: String, \$deviceId: String!, \$deviceName: String, \$firmwareVersion: String, \$secureMode: String, \$secureModeSettings: Boolean, \$secureModeUserTypes: [Int], \$updatedAt: String) { updateDeviceSettings(autoLockEnabled: \$autoLockEnabled, autoLockTime: \$autoLockTime, buzzerEnabled: \$buzzerEnabled, deviceId: \$deviceId, deviceName: \$deviceName, firmwareVersion: \$firmwareVersion, secureMode: \$secureMode, secureModeSettings: \$secureModeSettings, secureModeUserTypes: \$secureModeUserTypes, updatedAt: \$updatedAt) { deviceId } }"

    // Matches the operation name written in the document text.
    const val OPERATION_NAME: String = "UpdateDeviceSettings"
  }
}
