/*
 * Builds an AccessCodes2 from one JSON object in two passes: it first reads __typename, then
 * rewinds and lets AccessCodeFragmentAdapter read from the same object. Rewinding works only on a
 * buffered reader, which is why AccessCodesPayloadAdapter wraps this adapter in obj(true). write
 * emits __typename and then the fragment, with no nested braces.
 */
package app.buildings.adapters

import app.fragment.AccessCodeFragmentAdapter
import app.graphql.operations2.FetchLornenoAccessCodesMutation.Data.AccessCodes as AccessCodes2
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypedFragmentAdapter : Adapter<AccessCodes2> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): AccessCodes2 {
        var __typename: String? = null
        // Only __typename is listed, so this pass picks up nothing else and leaves the fragment
        // fields to the second pass after the rewind.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // The fragment reads its fields from the same object again
        reader.rewind()
        val lornenoAccessCodeFragment = AccessCodeFragmentAdapter.fromJson(reader, customScalarAdapters)
        // Throws NullPointerException when the object had no __typename key.
        return AccessCodes2(__typename!!, lornenoAccessCodeFragment)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: AccessCodes2,
    ) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment adapter is called with no writer.name and no obj() wrapper, so its output
        // goes into the same object as __typename.
        AccessCodeFragmentAdapter.toJson(writer, customScalarAdapters, value.lornenoAccessCodeFragment)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: AccessCodes2,
    ) = write(writer, customScalarAdapters, value)

    private val RESPONSE_NAMES = listOf("__typename")
}
