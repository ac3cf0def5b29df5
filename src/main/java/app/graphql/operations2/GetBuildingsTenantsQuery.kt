/*
 * Describes a paged GraphQL query that loads the tenants of one building by its node id, in the
 * Apollo Kotlin Query shape. buildingId picks the node and after is the cursor argument for
 * tenants; serializeVariables passes both to BuildingQueryAdapter. NodeWrapperAdapter parses the
 * response into Data, where tenants appear only when the node is a Building. pageInfo carries
 * hasNextPage and endCursor next to the tenant nodes.
 */
package app.graphql.operations2

import app.buildings.adapters.BuildingQueryAdapter
import app.buildings.adapters.NodeWrapperAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.fragment.PageInfoFragment
import app.fragment.TenantFragment
import java.io.IOException
import app.graphql.schema2.QueryType
import app.graphql.selections.GetBuildingsTenantsSelections

public data class GetBuildingsTenantsQuery(
  public val buildingId: String,
  public val after: Optional<String?>,
) : Query<GetBuildingsTenantsQuery.Data> {
  public override fun id(): String = OPERATION_ID

  public override fun document(): String = OPERATION_DOCUMENT

  public override fun name(): String = OPERATION_NAME

  @Throws(IOException::class)
  public override fun serializeVariables(writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters) {
    BuildingQueryAdapter.toJson(writer, customScalarAdapters, this)
  }

  public override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(GetBuildingsTenantsSelections.root).build()

  public override fun adapter(): Adapter<Data> = NodeWrapperAdapter.obj()

  public data class Data(
    public val node: Node?,
  ) : Query.Data {
    public data class Node(
      public val __typename: String,
      public val onBuilding: OnBuilding?,
    )

    public data class OnBuilding(
      public val tenants: Tenants?,
    )

    public data class Tenants(
      public val pageInfo: PageInfo,
      public val nodes: List<Node1?>?,
    ) {
      public data class PageInfo(
        public val __typename: String,
        public val pageInfoFragment: PageInfoFragment,
      )

      /**
       * Node1 is kept apart from the outer Node type. The nodes list may be null and may also hold
       * null entries.
       */
      public data class Node1(
        public val __typename: String,
        public val tenantFragment: TenantFragment,
      )
    }
  }

  public companion object {
    public const val OPERATION_ID: String =
        "986ec24f965258309cf8cfa1b38e89369bd3a609560180ca743fb6c144a6e63d"

    /**
     * UnitFragment is included because TenantFragment spreads it for the tenant's unit. Without
     * it, the query text would refer to a fragment that is never defined.
     */
    public val OPERATION_DOCUMENT: String
      get() = "query GetBuildingsTenants(${"$"}buildingId: ID!, ${"$"}after: String) { node(id: ${"$"}buildingId) { __typename ... on Building { tenants(after: ${"$"}after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...TenantFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor hasPreviousPage startCursor }  fragment UnitFragment on Unit { id label }  fragment TenantFragment on Tenant { id firstName lastName unit { __typename ...UnitFragment } }"

    public const val OPERATION_NAME: String = "GetBuildingsTenants"
  }
}
