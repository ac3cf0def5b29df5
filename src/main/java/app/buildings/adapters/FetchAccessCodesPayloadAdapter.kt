/*
 * Handles the outermost data object of the fetch-access-codes mutation and sits at the top of a
 * three-level chain: this adapter, then AccessCodesPayloadAdapter for the payload, then
 * TypedFragmentAdapter for the access codes. fromJson and write deal only with the one key. The
 * braces of this object are left to the caller, while the obj() wrapper adds them for the nested
 * payload.
 */
package app.buildings.adapters

import app.graphql.operations2.FetchLornenoAccessCodesMutation.Data as FetchLornenoAccessCodesData
import app.graphql.operations2.FetchLornenoAccessCodesMutation.Data.FetchLornenoAccessCodes as FetchLornenoAccessCodesPayload
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Top-level data of the fetch-access-codes mutation. fetchLornenoAccessCodes may be null.
 */
object FetchAccessCodesPayloadAdapter : Adapter<FetchLornenoAccessCodesData> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): FetchLornenoAccessCodesData {
        var fetchLornenoAccessCodes: FetchLornenoAccessCodesPayload? = null
        // The loop ends on the first selectName result outside RESPONSE_NAMES. The data is then
        // built from whatever was read, which is null if the key never appeared.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 ->
                    fetchLornenoAccessCodes =
                        AccessCodesPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return FetchLornenoAccessCodesData(fetchLornenoAccessCodes)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FetchLornenoAccessCodesData,
    ) {
        // The key is written even when the payload is null; nullable() then writes a JSON null.
        writer.name("fetchLornenoAccessCodes")
        AccessCodesPayloadAdapter.obj().nullable().toJson(
            writer,
            customScalarAdapters,
            value.fetchLornenoAccessCodes,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FetchLornenoAccessCodesData,
    ) = write(writer, customScalarAdapters, value)

    private val RESPONSE_NAMES = listOf("fetchLornenoAccessCodes")
}
