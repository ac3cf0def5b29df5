/*
 * Describes a GraphQL query that, for a list of node ids, reads one page of calls from each node
 * that is a Tenant. The query text selects nodes by id, narrows each node to Tenant and reads a
 * calls connection, and the classes Data2 down to Node1 mirror that nesting level by level.
 * Variables are written by PagedTenantInputAdapter and the response is read through
 * NodesConnectionAdapter. Further pages come from passing the last endCursor back in as after.
 */
package app.graphql.operations3

import app.gql.fragments.PageInfoFragment
import app.gql.fragments.TenantCallFragment
import app.graphql.adapters.NodesConnectionAdapter
import app.graphql.adapters.PagedTenantInputAdapter
import app.graphql.schema.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * Both Optional fields let an unset value differ from an explicit null. When imageSize is left out
 * of the request, GraphQL applies the document's default of "thumb".
 */
data class TenantCallsQuery(
    val tenantIds: List<String>,
    val imageSize: Optional<String?>,
    val after: Optional<String?>,
) : Query<TenantCallsQuery.Data2> {

    companion object QueryDocument {
        fun getSource(): String {
            // Every fragment that is spread is defined after the operation, including
            // NodeFragment, which is reached only through DeviceFragment. The backslashes keep
            // each $ as literal text rather than a Kotlin template.
            return "query TenantCalls(\$tenantIds: [ID!]!, \$imageSize: String = \"thumb\" , \$after: String) { nodes(ids: \$tenantIds) { __typename id ... on Tenant { calls(after: \$after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...TenantCallFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment NodeFragment on Node { id }  fragment DeviceFragment on Device { __typename ...NodeFragment name }  fragment TenantCallFragment on Call { id guid loggedAt imageUrl(size: \$imageSize) notificationType displayStatus device { __typename ...DeviceFragment } }"
        }
    }

    override fun adapter(): Adapter<Data2> = NodesConnectionAdapter.obj()

    override fun document(): String = QueryDocument.getSource()

    override fun id(): String = "9d06397e7502fba53dfafb903eef1fc37de8ecf47a54f074a2fe8466c32d9356"

    override fun name(): String = "TenantCalls"

    override fun rootField(): CompiledField = CompiledField.Builder(name = "data", type = QueryType.type)
            .selections(selections = app.graphql.operations.TenantCalls.INSTANCE.rootFields)
            .build()

    override fun serializeVariables(writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters, ) = PagedTenantInputAdapter.toJson(writer,
        customScalarAdapters, this@TenantCallsQuery)

    data class Data2(
        val nodes: List<Node2?>,
    ) : Query.Data

    /**
     * onTenant is null unless this node resolves to a Tenant.
     */
    data class Node2(
        val __typename: String,
        val id: String,
        val onTenant: OnTenant?,
    )

    data class OnTenant(
        val calls: Calls?,
    )

    data class Calls(
        val pageInfo: PageInfo,
        val nodes: List<Node1?>?,
    )

    data class PageInfo(
        val __typename: String,
        val pageInfoFragment: PageInfoFragment,
    )

    data class Node1(
        val __typename: String,
        val tenantCallFragment: TenantCallFragment,
    )
}
