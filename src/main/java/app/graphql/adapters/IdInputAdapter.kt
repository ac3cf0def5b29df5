/*
 * Writes the single required id variable of FetchSmartLockQuery as a JSON string field; fromJson
 * always throws, since this adapter only encodes.
 */
package app.graphql.adapters

import app.graphql.operations3.FetchSmartLockQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object IdInputAdapter : Adapter<FetchSmartLockQuery> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): FetchSmartLockQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FetchSmartLockQuery
    ) {
        // id is not Optional, so this key is always written, inside an object the caller has
        // already opened.
        writer.name("id")
        StringAdapter.toJson(
            writer,
            customScalarAdapters,
            value.id
        )
    }
}
