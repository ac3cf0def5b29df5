/*
 * Describes a paged GraphQL read of one tenant's smart locks for the Apollo runtime, optionally
 * narrowed by brand. The caller supplies a tenant id plus optional brand and cursor,
 * serializeVariables writes them as variables, and the reply is parsed into Data, whose connection
 * exposes PageInfo and a list of SmartLockFragment nodes. For the next page, the caller passes the
 * previous endCursor as after and keeps brand the same.
 */
package app.graphql.operations2

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.buildings.adapters.NodeWrapperAdapter2
import app.buildings.adapters.TenantQueryInputAdapter
import app.fragment.PageInfoFragment
import app.fragment.SmartLockFragment
import app.graphql.schema2.QueryType
import app.graphql.selections.GetTenantsRalvatiaQuerySelections

data class GetTenantsRalvatiaQuery(
  val tenantId: String,
  val brand: Optional<String?>,
  val after: Optional<String?>,
) : Query<GetTenantsRalvatiaQuery.Data> {
  /**
   * This identifier must stay paired with DOCUMENT, because persisted-query requests send it in
   * place of the text.
   */
  public override fun id(): String = "e0626f65b64577871695ed038e4d29a6016182af954f7031335363d9d263be1c"

  public override fun document(): String = DOCUMENT

  public override fun name(): String = "GetTenantsRalvatia"

  public override fun rootField(): CompiledField =
    CompiledField.Builder("data", QueryType.type).selections(GetTenantsRalvatiaQuerySelections.root).build()

  /**
   * obj() wraps the adapter that maps the top-level reply object onto Data.
   */
  public override fun adapter(): Adapter<Data> = NodeWrapperAdapter2.obj()

  /**
   * Writes tenantId, brand and after as the variables JSON of the request.
   */
  public override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    TenantQueryInputAdapter.write(writer, customScalarAdapters, this)
  }

  public data class Data(
    public val node: Node?,
  ) : Query.Data

  public data class Node(
    public val __typename: String,
    public val onTenant: OnTenant?,
  )

  public data class OnTenant(
    public val ralvaTia: RalvaTia?,
  )

  /**
   * pageInfo is non-null whenever the connection is present, but nodes and each of its entries can
   * be null.
   */
  public data class RalvaTia(
    public val __typename: String,
    public val pageInfo: PageInfo,
    public val nodes: List<Node1?>?,
  )

  public data class PageInfo(
    public val __typename: String,
    public val pageInfoFragment: PageInfoFragment,
  )

  /**
   * smartLockFragment holds id, name, brand and details. Only the details fields that match the
   * lock's own type are filled.
   */
  public data class Node1(
    public val __typename: String,
    public val smartLockFragment: SmartLockFragment,
  )

  /**
   * The ralvaTia field receives both after and brand, so paging and brand filtering are applied
   * together on the server.
   */
  public companion object {
    /**
     * details is resolved by __typename. Only the matching inline fragment's fields are present:
     * deviceId and siteId for Lorneno, or accessToken, houseId, lockId and serialNumber for Yale.
     * Adding a brand means adding another fragment here.
     */
    public val DOCUMENT: String
      get() = "query GetTenantsRalvatia(${'$'}tenantId: ID!, ${'$'}brand: String, ${'$'}after: String) { node(id: ${'$'}tenantId) { __typename ... on Tenant { ralvaTia(after: ${'$'}after, brand: ${'$'}brand) { __typename pageInfo { __typename ...PageInfoFragment } nodes { __typename ...SmartLockFragment } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor hasPreviousPage startCursor }  fragment SmartLockFragment on SmartLock { id name brand details { __typename ... on LornenoSmartLockDetails { deviceId siteId } ... on YaleSmartLockDetails { accessToken houseId lockId serialNumber } } }"
  }
}
