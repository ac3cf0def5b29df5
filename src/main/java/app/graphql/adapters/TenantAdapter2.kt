/*
 * Reads and writes TenantVehiclesQuery.Node, a polymorphic object that must carry __typename and
 * id. Only when its type is Tenant does it also carry vehicles data, which VehiclesDataAdapter
 * parses. fromJson first scans for the two common keys, then tests the type, and on a match
 * rewinds and reads the same object again for the Tenant fields. toJson writes the common keys and
 * adds the Tenant keys only when onTenant is set.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object TenantAdapter2: Adapter<TenantVehiclesQuery.Node> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantVehiclesQuery.Node {
    var onTenant: TenantVehiclesQuery.OnTenant? = null
    var __typename: String? = null
    var id: String? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The type test below needs __typename, so a response without it fails here with
    // IllegalStateException.
    check(__typename != null) {
      "__typename was not found"
    }
    // Tenant-specific fields are read only when the object is a Tenant
    if (possibleTypes("Tenant")
        .evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      // If __typename is Tenant the test passes and onTenant is filled; any other type name leaves
      // onTenant null. The rewind is needed because the loop above has already consumed keys, and
      // VehiclesDataAdapter must start from the object's first key.
      reader.rewind()
      onTenant = VehiclesDataAdapter.fromJson(reader, customScalarAdapters)
    }
    // id!! throws NullPointerException if the id key was absent.
    return TenantVehiclesQuery.Node(
      __typename = __typename!!,
      id = id!!,
      onTenant = onTenant
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantVehiclesQuery.Node) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    if (value.onTenant != null) {
      VehiclesDataAdapter.toJson(writer, customScalarAdapters, value.onTenant)
    }
  }

  private val RESPONSE_NAMES = listOf("__typename", "id")

  public const val version = 8
}
