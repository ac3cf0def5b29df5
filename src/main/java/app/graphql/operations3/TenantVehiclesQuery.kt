/*
 * Fetches, for each requested node id, one page of a Tenant node's vehicles together with page
 * info. PageQueryInputAdapter writes ids and after, and NodeListAdapter parses the reply into
 * Data, Node, OnTenant, Vehicles and Node1. rootField() attaches the prebuilt nodes selection to
 * the query root type. A later page is requested by running the query again with a different after
 * value, which is handed to vehicles.
 */
package app.graphql.operations3

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.VehicleFragment
import app.graphql.adapters.NodeListAdapter
import app.graphql.adapters.PageQueryInputAdapter
import app.graphql.operations.TenantVehiclesSelections
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class TenantVehiclesQuery(
    val ids: List<String>,
    val after: Optional<String?>,
) : Query<TenantVehiclesQuery.Data> {
  override fun document(): String = DOCUMENT

  override fun name(): String = "TenantVehicles"

  override fun id(): String = "d37e73ca89870472cdc1f58ec0ae3150a927f14afa52535550968c5151d5d9d6"

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    PageQueryInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = NodeListAdapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(TenantVehiclesSelections.instance.nodesField).build()

  data class Data(
    val nodes: List<Node?>,
  ) : Query.Data

  data class Node(
    val __typename: String,
    val id: String,
    val onTenant: OnTenant?,
  )

  data class OnTenant(
    val vehicles: Vehicles?,
  )

  data class Vehicles(
    val pageInfo: PageInfo,
    val nodes: List<Node1?>?,
  )

  data class PageInfo(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment,
  )

  data class Node1(
    val __typename: String,
    val vehicleFragment: VehicleFragment,
  )

  companion object {
    /**
     * VehicleFragment selects the nested licensePlateIssuer object, with its id, country and name,
     * alongside the flat vehicle fields.
     */
    val DOCUMENT: String
      get() =
          "query TenantVehicles(\$ids: [ID!]!, \$after: String) { nodes(ids: \$ids) { __typename id ... on Tenant { vehicles(after: \$after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...VehicleFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment VehicleFragment on Vehicle { id licensePlateNumber licensePlateIssuer { id country name } make model type color }"
  }
}
