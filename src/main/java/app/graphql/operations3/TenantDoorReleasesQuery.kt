/*
 * Describes a GraphQL query that, for a list of node ids, reads one page of door releases from
 * each node that is a Tenant. It follows the same pattern as TenantCallsQuery but has no
 * image-size variable and uses its own fragments. It writes variables with TenantIdsInputAdapter
 * and reads the response with NodesAdapter. The classes Data2 down to Node1 mirror the nodes, the
 * Tenant narrowing, the doorReleases connection and the page info in the text.
 */
package app.graphql.operations3

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.TenantDoorReleaseFragment
import app.graphql.adapters.NodesAdapter
import app.graphql.adapters.TenantIdsInputAdapter
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class TenantDoorReleasesQuery(
    val tenantIds: List<String>,
    val after: Optional<String?>,
) : Query<TenantDoorReleasesQuery.Data2> {

    companion object QueryDocument {
        fun getSource(): String {
            // TenantDoorReleaseFragment spreads AccessPointNameFragment and DeviceFragment, and
            // both of those spread NodeFragment. All four must therefore be defined here, or the
            // document fails validation.
            return "query TenantDoorReleases(\$tenantIds: [ID!]!, \$after: String) { nodes(ids: \$tenantIds) { __typename id ... on Tenant { doorReleases(after: \$after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...TenantDoorReleaseFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment NodeFragment on Node { id }  fragment AccessPointNameFragment on AccessPoint { __typename ...NodeFragment name }  fragment DeviceFragment on Device { __typename ...NodeFragment name }  fragment TenantDoorReleaseFragment on DoorRelease { id createdAt imageUrl licensePlate { id number issuer { id name country } } type method accessPoint { __typename ...AccessPointNameFragment } device { __typename ...DeviceFragment } }"
        }
    }

    override fun adapter(): Adapter<Data2> = NodesAdapter.obj()

    override fun document(): String = QueryDocument.getSource()

    override fun id(): String = "2d00c074a23eebb0408672264cd3ccf87077dbab31c8718b50b95485c2338077"

    override fun name(): String = "TenantDoorReleases"

    override fun rootField(): CompiledField = CompiledField.Builder(name = "data", type = QueryType.type)
            .selections(selections = app.graphql.operations.TenantDoorReleases.INSTANCE.rootFields)
            .build()

    /**
     * The variable names written here have to match $tenantIds and $after in the document text.
     */
    override fun serializeVariables(writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters, ) = TenantIdsInputAdapter.toJson(writer,
        customScalarAdapters, this@TenantDoorReleasesQuery)

    data class Data2(
        val nodes: List<Node?>,
    ) : Query.Data

    data class Node(
        val __typename: String,
        val id: String,
        val onTenant: OnTenant?,
    )

    data class OnTenant(
        val doorReleases: DoorReleases?,
    )

    /**
     * hasNextPage in pageInfo says whether to request again with after set to endCursor. Both the
     * nodes list and each of its entries may be null.
     */
    data class DoorReleases(
        val pageInfo: PageInfo,
        val nodes: List<Node1?>?,
    )

    data class PageInfo(
        val __typename: String,
        val pageInfoFragment: PageInfoFragment,
    )

    data class Node1(
        val __typename: String,
        val tenantDoorReleaseFragment: TenantDoorReleaseFragment,
    )
}
