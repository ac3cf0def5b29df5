/*
 * Describes a paged GraphQL query that fetches the remote locks of every tenant in a list of ids,
 * one page at a time. The caller supplies the ids and an optional cursor. Apollo writes them
 * through serializeVariables, sends DOCUMENT, and decodes the reply into Data, Node, OnTenant,
 * RemoteLocks, PageInfo and Node1. The endCursor in PageInfoFragment is the value a following
 * request passes back as after.
 */
package app.graphql.operations3

import app.graphql.adapters.IdsAfterInputAdapter
import app.graphql.adapters.NodeConnectionAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.fragments.PageInfoFragment
import app.gql.fragments.RemoteLockFragment
import java.io.IOException
import app.graphql.schema.QueryType
import app.graphql.operations.TenantRemoteLocks

class TenantRemoteLocksQuery(
    /**
     * the ids of the tenants
     */
    val ids: List<String>, 
    /**
     * the pagination cursor
     */
    val after: Optional<String?>,
) : Query<TenantRemoteLocksQuery.Data> {
    override fun adapter(): Adapter<Data> = NodeConnectionAdapter.obj()
    override fun document(): String = DOCUMENT
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TenantRemoteLocksQuery) return false

        // ids is compared as a list, so the same tenants in another order make a different query.
        // Absent, Present(null) and Present(value) all count as distinct values of after.
        if (ids != other.ids) return false
        if (after != other.after) return false

        return true
    }
    override fun hashCode(): Int {
        // The hash depends on list order and on which Optional case after holds, matching what
        // equals compares.
        var result = ids.hashCode()
        result = 31 * result + after.hashCode()
        return result
    }
    override fun id(): String = "aeeaa5e8089d20c2b2851bdb722418fbf8ea59e843d2131a8910b7a32f30b347"
    override fun name(): String = "TenantRemoteLocks"
    override fun rootField(): CompiledField = CompiledField.Builder(
        "data", QueryType.type).selections(TenantRemoteLocks.INSTANCE.rootFields).build()
    @Throws(IOException::class)
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Writing the variables is delegated to IdsAfterInputAdapter, with this query as the
        // source of ids and after.
        IdsAfterInputAdapter.toJson(writer, customScalarAdapters, this)
    }
    override fun toString(): String = "TenantRemoteLocksQuery(ids=$ids, after=$after)"
    companion object {
        const val pageSize: Int = 8

        /**
         * The whole $ids list goes to nodes, while a single $after is applied to every tenant's
         * remoteLocks connection. One cursor therefore pages all the tenants in the request
         * together. The two fragment definitions are appended so the string is a complete
         * document.
         */
        val DOCUMENT: String get() = "query TenantRemoteLocks(${'$'}ids: [ID!]!, ${'$'}after: String) { nodes(ids: ${'$'}ids) { __typename id ... on Tenant { remoteLocks(after: ${'$'}after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ...RemoteLockFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment RemoteLockFragment on RemoteLock { id name legacyDeviceId capabilities atUnitDoors }"
    }
    data class Node1(
        val __typename: String,
        val remoteLockFragment: RemoteLockFragment,
    )
    data class PageInfo(
        val __typename: String,
        val pageInfoFragment: PageInfoFragment,
    )
    /**
     * pageInfo is always present even when nodes is null or holds null entries, so hasNextPage can
     * still be read.
     */
    data class RemoteLocks(
        val pageInfo: PageInfo,
        val nodes: List<Node1?>?,
    )
    data class Data(
        val nodes: List<Node?>,
    ) : Query.Data
    /**
     * onTenant is filled only for Tenant nodes and is null for any other type.
     */
    data class Node(
        val __typename: String,
        val id: String,
        val onTenant: OnTenant?,
    )
    data class OnTenant(
        val remoteLocks: RemoteLocks?,
    )
}
