/*
 * Converts the fetchLornenoAccessCodes payload object between JSON and
 * FetchLornenoAccessCodesPayload, which holds a client mutation id string and a nested
 * access-codes object. fromJson matches the object's keys against RESPONSE_NAMES through
 * selectName. It hands the nested object to TypedFragmentAdapter inside a buffered obj(true), so
 * that adapter can rewind. toJson delegates to write, which emits both keys in a fixed order.
 * Neither method opens or closes the surrounding object; the obj() wrapper used by
 * FetchAccessCodesPayloadAdapter does that.
 */
package app.buildings.adapters

import app.graphql.operations2.FetchLornenoAccessCodesMutation.Data.AccessCodes as AccessCodes2
import app.graphql.operations2.FetchLornenoAccessCodesMutation.Data.FetchLornenoAccessCodes as FetchLornenoAccessCodesPayload
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AccessCodesPayloadAdapter : Adapter<FetchLornenoAccessCodesPayload> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): FetchLornenoAccessCodesPayload {
        var clientMutationId: String? = null
        var accessCodes: AccessCodes2? = null
        // Keys may arrive in any order, and each index from selectName matches a position in
        // RESPONSE_NAMES. Any other result ends the loop. A key that never appears leaves its
        // variable null, so both fields are optional here.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 ->
                    clientMutationId =
                        NullableStringAdapter.fromJson(
                            reader,
                            customScalarAdapters
                        )

                // obj(true) buffers the whole nested object, which TypedFragmentAdapter needs
                // because it calls rewind to read the same object a second time. nullable() passes
                // a JSON null through as null.
                1 ->
                    accessCodes =
                        TypedFragmentAdapter.obj(
                            true,
                        ).nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return FetchLornenoAccessCodesPayload(clientMutationId, accessCodes)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FetchLornenoAccessCodesPayload,
    ) {
        // Both keys are always written, and null values become JSON null rather than being left
        // out.
        writer.name("clientMutationId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
        writer.name("accessCodes")
        TypedFragmentAdapter.obj(
            true,
        ).nullable().toJson(writer, customScalarAdapters, value.accessCodes)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FetchLornenoAccessCodesPayload,
    ) = write(writer, customScalarAdapters, value)

    /**
     * Order matters: index 0 is clientMutationId and index 1 is accessCodes in the when above.
     */
    private val RESPONSE_NAMES =
        listOf(
            "clientMutationId",
            "accessCodes",
        )
}
