/*
 * Converts TenantVehiclesQuery.OnTenant, the Tenant-only part of a node, with one optional
 * vehicles field handled by PageInfoNodesAdapter3. TenantAdapter2 calls it after rewinding, once
 * the type is known to be Tenant.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object VehiclesDataAdapter: Adapter<TenantVehiclesQuery.OnTenant> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantVehiclesQuery.OnTenant {
    var vehicles: TenantVehiclesQuery.Vehicles? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // A JSON null or a missing vehicles key leaves vehicles null.
        0    -> vehicles = PageInfoNodesAdapter3.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return TenantVehiclesQuery.OnTenant(
        vehicles = vehicles
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantVehiclesQuery.OnTenant) {
    // TenantAdapter2 calls this without writing a name first, so vehicles ends up in the node's
    // own object next to __typename and id.
    writer.name("vehicles")
    PageInfoNodesAdapter3.obj().nullable().toJson(writer, customScalarAdapters, value.vehicles)
  }

  private val RESPONSE_NAMES = listOf("vehicles")

  const val version = 8
}
