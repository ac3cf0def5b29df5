/*
 * Describes the AddDevice GraphQL mutation for the Apollo Kotlin client. The constructor
 * properties are the operation's variables, and the companion constants give its id, text and
 * name. Apollo calls serializeVariables to write this instance's variables as JSON, and uses
 * adapter() to parse the response into Data, whose nullable addDevice returns the deviceId.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.AddDeviceMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.AddDeviceMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.AddDeviceMutationSelections

/**
 * Only deviceId is required, matching String! in the document. Every other variable defaults to
 * Optional.Absent, which marks it as not supplied, as distinct from Optional.Present(null).
 */
data class AddDeviceMutation(
  val deviceId: String,
  val deviceName: Optional<String?> = Optional.Absent,
  val deviceType: Optional<String?> = Optional.Absent,
  val modelNumber: Optional<String?> = Optional.Absent,
  val modelType: Optional<String?> = Optional.Absent,
  val firmwareVersion: Optional<String?> = Optional.Absent,
  val firmwareMetaData: Optional<String?> = Optional.Absent,
  val hardwareVariant: Optional<String?> = Optional.Absent,
  val productFamily: Optional<String?> = Optional.Absent,
  val productType: Optional<String?> = Optional.Absent,
  val sku: Optional<String?> = Optional.Absent,
  val bleAdvertisement: Optional<String?> = Optional.Absent,
  val secureMode: Optional<String?> = Optional.Absent,
  val buzzerEnabled: Optional<String?> = Optional.Absent,
  val autoLockTime: Optional<Int?> = Optional.Absent,
  val unitId: Optional<String?> = Optional.Absent,
) : Mutation<AddDeviceMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * The schema type is written fully qualified because the imported name Mutation already refers
   * to Apollo's Mutation interface, which this class implements.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).
  selections(AddDeviceMutationSelections.__root).
  build()

  override fun adapter(): Adapter<Data> = AddDeviceMutation_ResponseAdapter.Data.obj()

  /**
   * The variables adapter reads the properties of this instance, so the variables sent always
   * reflect the constructor arguments.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit
      = AddDeviceMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * addDevice is nullable, so a null result for the field still parses into a Data instance.
   */
  data class Data(
    val addDevice: AddDevice?,
  ) : Mutation.Data

  /**
   * Holds only deviceId, the single field in the document's selection set.
   */
  data class AddDevice(
    val deviceId: String,
  )

  companion object {
    const val OPERATION_ID: String =
        "34521de0e946958bf7dc3a7df70cb23c8f22f42b4b3d45cab919dee578595c56"

    /**
     * Each ${'$'} produces a literal dollar sign, because a bare $ would start a Kotlin string
     * template. The variable list mirrors the constructor properties one for one, with
     * autoLockTime as Int.
     */
    val OPERATION_DOCUMENT: String =
        "mutation AddDevice(${'$'}deviceId: String!, ${'$'}deviceName: String, ${'$'}deviceType: String, ${'$'}modelNumber: String, ${'$'}modelType: String, ${'$'}firmwareVersion: String, ${'$'}firmwareMetaData: String, ${'$'}hardwareVariant: String, ${'$'}productFamily: String, ${'$'}productType: String, ${'$'}sku: String, ${'$'}bleAdvertisement: String, ${'$'}secureMode: String, ${'$'}buzzerEnabled: String, ${'$'}autoLockTime: Int, ${'$'}unitId: String) { addDevice(deviceId: ${'$'}deviceId, deviceName: ${'$'}deviceName, deviceType: ${'$'}deviceType, modelNumber: ${'$'}modelNumber, modelType: ${'$'}modelType, firmwareVersion: ${'$'}firmwareVersion, firmwareMetaData: ${'$'}firmwareMetaData, hardwareVariant: ${'$'}hardwareVariant, productFamily: ${'$'}productFamily, productType: ${'$'}productType, sku: ${'$'}sku, bleAdvertisement: ${'$'}bleAdvertisement, secureMode: ${'$'}secureMode, buzzerEnabled: ${'$'}buzzerEnabled, autoLockTime: ${'$'}autoLockTime, unitId: ${'$'}unitId) { deviceId } }"

    const val OPERATION_NAME: String = "AddDevice"
  }
}
