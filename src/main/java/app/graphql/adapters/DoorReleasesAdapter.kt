/*
 * Converts the OnTenant part of TenantDoorReleasesQuery, whose only field is a nullable
 * doorReleases object, between JSON and the model. The nested object itself is handed to
 * PageConnectionAdapter in both directions.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object DoorReleasesAdapter : Adapter<TenantDoorReleasesQuery.OnTenant> {
    private val FIELD_NAMES: List<String> = listOf("doorReleases")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            TenantDoorReleasesQuery.OnTenant {
        var _doorReleases: TenantDoorReleasesQuery.DoorReleases? = null

        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // nullable() turns a JSON null into null, and obj() reads the nested object. If
                // the key is missing, doorReleases simply stays null, and no error is raised.
                0 -> _doorReleases =
                    PageConnectionAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return TenantDoorReleasesQuery.OnTenant(doorReleases = _doorReleases)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: TenantDoorReleasesQuery.OnTenant,
    ) {
        var __doorReleases = value.doorReleases
        writer.name("doorReleases")
        // The key is written even when the value is null, which gives "doorReleases": null rather
        // than omitting the key.
        PageConnectionAdapter.obj().nullable().toJson(writer, adapters,
            __doorReleases)
    }
}
