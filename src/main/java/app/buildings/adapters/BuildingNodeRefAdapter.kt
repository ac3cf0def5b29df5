/*
 * Decodes the polymorphic node returned by the buildings query. It always records __typename. Only
 * when that type can be a Building does it also read the building's tenants, through
 * TenantsAdapter, into onBuilding. The decision comes from possibleTypes(...).evaluate against the
 * adapter context, after which the reader is rewound so TenantsAdapter parses the same buffered
 * object from its start. For any other type onBuilding stays null, and toJson likewise writes only
 * __typename.
 */
package app.buildings.adapters

import app.graphql.operations2.GetBuildingsTenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object BuildingNodeRefAdapter: Adapter<GetBuildingsTenantsQuery.Data.Node> {



    private val FIELD_NAMES = listOf<String>(
      "__typename"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBuildingsTenantsQuery.Data.Node {
    var typename: String? = null
    var __typename: String? = null
    var onBuilding: GetBuildingsTenantsQuery.Data.OnBuilding? = null


    loop@ while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }


    // Unlike the tenant-node adapters, a missing __typename fails here with an explicit
    // IllegalStateException, because the type check below cannot run without it.
    __typename = typename ?: throw IllegalStateException("__typename was not found")


    // Example: a node whose __typename is "Building" passes and gets onBuilding filled, while a
    // node with a type name outside that set skips the rewind and keeps onBuilding null.
    if (possibleTypes("Building").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      reader.rewind()
  onBuilding = TenantsAdapter.fromJson(reader, customScalarAdapters)
    }

    return GetBuildingsTenantsQuery.Data.Node(
      __typename = __typename!!,
      onBuilding = onBuilding
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBuildingsTenantsQuery.Data.Node) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    // Skipping null leaves the tenants key out for non-Building nodes, mirroring how fromJson left
    // onBuilding unset.
    if (value.onBuilding != null) {
      TenantsAdapter.toJson(writer, customScalarAdapters, value.onBuilding)
    }
  }
}
