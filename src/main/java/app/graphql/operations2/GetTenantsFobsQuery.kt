/*
 * Describes a paged GraphQL read of one tenant's RFID fobs for the Apollo runtime: the query text,
 * its name and identifier, the compiled selection tree, and the adapters that write variables and
 * read the reply. A caller builds it from a tenant id and an optional cursor, the runtime sends
 * DOCUMENT with the variables written by serializeVariables, and the JSON reply is parsed into the
 * nested Data classes. Under cursor paging, the next page comes from a new instance whose after is
 * the previous PageInfo endCursor.
 */
package app.graphql.operations2

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.buildings.adapters.TenantNodeWrapperAdapter
import app.buildings.adapters.TenantPageInputAdapter
import app.fragment.FobFragment
import app.fragment.PageInfoFragment
import app.graphql.schema2.QueryType
import app.graphql.selections.GetTenantsFobsQuerySelections

/**
 * As a data class, two instances with equal tenantId and after compare equal, so repeated requests
 * for the same page are equal values.
 */
data class GetTenantsFobsQuery(
  val tenantId: String,
  val after: Optional<String?>,
) : Query<GetTenantsFobsQuery.Data> {
  /**
   * Apollo can send this identifier in place of DOCUMENT for persisted queries, so it has to stay
   * paired with the query text below.
   */
  public override fun id(): String = "e1cfd3fea33fb673afca165e8cb34a6d46b5372ed9615954d7d03385e6960419"

  public override fun document(): String = DOCUMENT

  public override fun name(): String = "GetTenantsFobs"

  /**
   * A new root field is built on every call, typed as the schema's Query root, and the normalized
   * cache walks its selections to store and read the reply.
   */
  public override fun rootField(): CompiledField =
    CompiledField.Builder("data", QueryType.type).selections(GetTenantsFobsQuerySelections.root).build()

  public override fun adapter(): Adapter<Data> = TenantNodeWrapperAdapter.obj()

  /**
   * after is an Optional, so the first page can be requested with no cursor.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    TenantPageInputAdapter.toJson(writer, customScalarAdapters, this)
  }

  public data class Data(
    public val node: Node?,
  ) : Query.Data

  /**
   * node(id:) can resolve to any type, so onTenant is filled only when the returned object is a
   * Tenant, and node itself can be null.
   */
  public data class Node(
    public val __typename: String,
    public val onTenant: OnTenant?,
  )

  public data class OnTenant(
    public val vendorRfidTags: VendorRfidTags?,
  )

  /**
   * nodes may be null, and so may each entry in it, so callers must skip nulls before reading
   * fobFragment.
   */
  public data class VendorRfidTags(
    public val __typename: String,
    public val pageInfo: PageInfo,
    public val nodes: List<Node1?>?,
  )

  public data class PageInfo(
    public val __typename: String,
    public val pageInfoFragment: PageInfoFragment,
  )

  public data class Node1(
    public val __typename: String,
    public val fobFragment: FobFragment,
  )

  public companion object {
    /**
     * ${'$'} puts a literal dollar sign into the string, because a bare $ would start a Kotlin
     * template; both fragments travel in the same text as the operation.
     */
    public val DOCUMENT: String
      get() = "query GetTenantsFobs(${'$'}tenantId: ID!, ${'$'}after: String) { node(id: ${'$'}tenantId) { __typename ... on Tenant { vendorRfidTags(after: ${'$'}after) { __typename pageInfo { __typename ...PageInfoFragment } nodes { __typename ...FobFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor hasPreviousPage startCursor }  fragment FobFragment on VendorRFIDTag { id brand identifier blockedAt }"
  }
}
