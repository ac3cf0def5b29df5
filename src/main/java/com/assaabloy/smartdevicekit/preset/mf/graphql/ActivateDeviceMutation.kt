/*
 * Describes the ActivateDevice GraphQL mutation for Apollo. It sends a required deviceId plus
 * optional device attributes and reads back the activated device's deviceId. Apollo writes the
 * variables through serializeVariables and sends either the document text or the operation id. It
 * then parses the response with the adapter from adapter(), guided by the selections in
 * rootField().
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.ActivateDeviceMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.ActivateDeviceMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.ActivateDeviceMutationSelections

/**
 * Following Apollo's Optional rules, an Absent value is left out of the request variables, while
 * Present(null) sends an explicit null for that variable.
 */
data class ActivateDeviceMutation(
    val deviceId: String,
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
    val unitId: Optional<String?> = Optional.Absent
) : Mutation<ActivateDeviceMutation.Data> {
    /**
     * obj() wraps the generated Data adapter so it reads the response's data object from JSON.
     */
    override fun adapter(): Adapter<Data> {
        return ActivateDeviceMutation_ResponseAdapter.Data.obj()
    }

    override fun document(): String {
        return OPERATION_DOCUMENT
    }

    /**
     * Apollo sends this id in place of the full document when operations are identified by id
     * rather than by text.
     */
    override fun id(): String {
        return OPERATION_ID
    }

    override fun name(): String {
        return OPERATION_NAME
    }

    /**
     * Gives Apollo the response root as a "data" field of the schema's Mutation type with the
     * generated selections, which response and cache handling walk.
     */
    override fun rootField(): CompiledField {
        return CompiledField.Builder(
            name = "data",
            type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.Companion.type
        )
            .selections(ActivateDeviceMutationSelections.__root)
            .build()
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters
    ) {
        // The generated variables adapter writes every property of this instance as a JSON
        // variable, skipping any that are Absent.
        ActivateDeviceMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    data class ActivateDevice(
        val deviceId: String
    )

    /**
     * activateDevice is nullable, so callers must handle a response with no activated device.
     */
    data class Data(
        val activateDevice: ActivateDevice?
    ) : Mutation.Data


    companion object {
        const val OPERATION_ID: String =
            "7117d6a0f968810ec31abdc8b0e0557c3a1af40ca55f3b4f767c9658cfcdef47"

        const val OPERATION_NAME: String = "ActivateDevice"

        /**
         * Variable names and types here must match the constructor properties and the variables
         * adapter: deviceId is String!, autoLockTime is Int, and the rest are nullable Strings.
         */
        val OPERATION_DOCUMENT: String =
            "mutation ActivateDevice(\$deviceId: String!, \$deviceType: String, \$modelNumber: String, \$modelType: String, \$firmwareVersion: String, \$firmwareMetaData: String, \$hardwareVariant: String, \$productFamily: String, \$productType: String, \$sku: String, \$bleAdvertisement: String, \$secureMode: String, \$buzzerEnabled: String, \$autoLockTime: Int, \$unitId: String) { activateDevice(deviceId: \$deviceId, deviceType: \$deviceType, modelNumber: \$modelNumber, modelType: \$modelType, firmwareVersion: \$firmwareVersion, firmwareMetaData: \$firmwareMetaData, hardwareVariant: \$hardwareVariant, productFamily: \$productFamily, productType: \$productType, sku: \$sku, bleAdvertisement: \$bleAdvertisement, secureMode: \$secureMode, buzzerEnabled: \$buzzerEnabled, autoLockTime: \$autoLockTime, unitId: \$unitId) { deviceId } }"
    }
}
