/*
 * Reads and writes AccessPointQueries as a JSON object with the fields id, active, createdAt and
 * virtualFob. fromJson loops over names in any order, dispatches each to a per-field adapter and
 * exits when selectName returns no known index. toJson emits the four fields in a fixed order. The
 * nested virtualFob object is delegated to IdOnlyAdapter.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName",
    "UNUSED_PARAMETER", "unused", "DEPRECATION")
public object VirtualFobAdapter : Adapter<AccessPointQueries> {
    private val FIELD_NAMES: List<String> = listOf(
            "id",
            "active",
            "createdAt",
            "virtualFob",
            )

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            AccessPointQueries {
        // id and active are required; they start as null only so a missing field can be detected
        // after the loop.
        var id: String? = null
        var active: Boolean? = null

        var createdAt: Any? = null
        var virtualFob: AccessPointQueries.VirtualFob? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> active = BooleanAdapter.fromJson(reader, customScalarAdapters)
                // NullableAnyAdapter accepts any JSON value including null, so createdAt keeps
                // whatever shape the server sent.
                2 -> createdAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
                // obj() lets IdOnlyAdapter read a nested JSON object, and nullable() maps a JSON
                // null to a null VirtualFob.
                3 -> virtualFob =
                        IdOnlyAdapter.obj().nullable().fromJson(reader,
                            customScalarAdapters)
                else -> break
            }
        }
        // A missing id or active throws a NullPointerException here, while createdAt and
        // virtualFob may simply remain null.
        return AccessPointQueries(
            id = id!!,
            active = active!!,
            createdAt = createdAt,
            virtualFob = virtualFob
        )
    }

    public override fun toJson(
            writer: JsonWriter,
            customScalarAdapters: CustomScalarAdapters,
            `value`: AccessPointQueries
    ) {
        // No beginObject or endObject is written, so the surrounding object must be opened and
        // closed by the caller.
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("active")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.active)
        writer.name("createdAt")
        NullableAnyAdapter.toJson(writer, customScalarAdapters, value.createdAt)
        writer.name("virtualFob")
        IdOnlyAdapter.obj().nullable().toJson(writer, customScalarAdapters,
            value.virtualFob)
    }

}
