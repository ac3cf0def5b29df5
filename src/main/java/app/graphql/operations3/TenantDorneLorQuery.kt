/*
 * Wraps the TenantDorneLor GraphQL query for the Apollo Kotlin runtime. It looks up nodes by
 * tenantIds and, for each node that is a Tenant, reads one page of its dorneLor connection.
 * TenantQueryInputAdapter writes the variables, and NodesDataAdapter parses the reply into a tree.
 * TenantDorneLorData holds TenantNode entries, each with an optional TenantDorneLorOnTenant. That
 * object's PeltaLinConnection yields PageInfoData and PeltaLinNode entries, which wrap
 * PeltaLinNodeData. Page and item fields live in PageInfoFragment and TenantPeltaLinFragment, and
 * after is the cursor argument passed to dorneLor.
 */
package app.graphql.operations3

import app.graphql.adapters.NodesDataAdapter
import app.graphql.adapters.TenantQueryInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.fragments.PageInfoFragment
import app.gql.fragments.TenantPeltaLinFragment
import app.graphql.schema.QueryType
import app.graphql.operations.TenantDorneLorSelections

class TenantDorneLorQuery(
  val tenantIds: List<String>,
  val after: Optional<String?>,
) : Query<TenantDorneLorQuery.TenantDorneLorData> {
  override fun id(): String = "89f2107459ed3d20f2a55d4f6b5c38ff53824d804f2640b917227749ba2b45b3"

  override fun document(): String = documentText()

  override fun name(): String = "TenantDorneLor"

  override fun adapter(): Adapter<TenantDorneLorData> = NodesDataAdapter.obj()

  /**
   * Starts at QueryType and reuses the precompiled nodesField selection, which has to stay in step
   * with documentText whenever either changes.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    "data",
    QueryType.type,
  ).selections(TenantDorneLorSelections.instance.nodesField).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) = TenantQueryInputAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * nodes itself is non-null, but each of its entries is nullable, so every entry needs a null
   * check before its fields are read.
   */
  class TenantDorneLorData(
    val nodes: List<TenantNode?>,
  ) : Query.Data {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is TenantDorneLorData) return false

      if (nodes != other.nodes)
      return false

      return true
    }

    override fun hashCode(): Int = nodes.hashCode()

    override fun toString(): String = "Data(nodes=$nodes)"
  }

  /**
   * Holds the connection's paging data only through pageInfoFragment, which the document fills
   * with hasNextPage and endCursor.
   */
  class PageInfoData(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is PageInfoData) return false

      if (__typename != other.__typename)
      return false

      if (pageInfoFragment != other.pageInfoFragment)
      return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + (pageInfoFragment.hashCode())
      return result
    }

    override fun toString(): String = "PageInfo(__typename=$__typename, pageInfoFragment=$pageInfoFragment)"
  }

  /**
   * Carries the item's fields through tenantPeltaLinFragment and adds only __typename, which the
   * document selects again inside the ... on PeltaLin block.
   */
  class PeltaLinNodeData(
    val __typename: String,
    val tenantPeltaLinFragment: TenantPeltaLinFragment,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is PeltaLinNodeData) return false

      if (__typename != other.__typename)
      return false

      if (tenantPeltaLinFragment != other.tenantPeltaLinFragment)
      return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + (tenantPeltaLinFragment.hashCode())
      return result
    }

    /**
     * The labels printed by toString here and in the other nested classes (Node, Node1, OnTenant,
     * DorneLor, OnPeltaLin) follow the selection names, not the class names. Search logs by
     * those labels.
     */
    override fun toString(): String = "OnPeltaLin(__typename=$__typename, tenantPeltaLinFragment=$tenantPeltaLinFragment)"
  }

  /**
   * id and __typename are read for every node. onTenant belongs to the ... on Tenant block and is
   * nullable, so nodes of other types still fit this class.
   */
  class TenantNode(
    val __typename: String,
    val id: String,
    val onTenant: TenantDorneLorOnTenant?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is TenantNode) return false

      if (__typename != other.__typename)
      return false

      if (id != other.id)
      return false

      if (onTenant != other.onTenant)
      return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + (id.hashCode())
      result = 31 * result + (onTenant?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String = "Node(__typename=$__typename, id=$id, onTenant=$onTenant)"
  }

  /**
   * pageInfo is always present, but nodes may be null as a whole and each entry may also be null,
   * which means two levels of null checks.
   */
  class PeltaLinConnection(
    /**
     * Information to paginate this connection
     */
    val pageInfo: PageInfoData,
    /**
     * A list of nodes.
     */
    val nodes: List<PeltaLinNode?>?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is PeltaLinConnection) return false

      if (pageInfo != other.pageInfo)
      return false

      if (nodes != other.nodes)
      return false

      return true
    }

    /**
     * A null nodes list adds 0, which leaves 31 * pageInfo.hashCode(). An empty list adds 1
     * instead, so null and empty hash differently, just as equals tells them apart.
     */
    override fun hashCode(): Int {
      var result = pageInfo.hashCode()
      result = 31 * result + (nodes?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String = "DorneLor(pageInfo=$pageInfo, nodes=$nodes)"
  }

  /**
   * dorneLor is nullable, so a Tenant node can come back with no connection at all.
   */
  class TenantDorneLorOnTenant(
    val dorneLor: PeltaLinConnection?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is TenantDorneLorOnTenant) return false

      if (dorneLor != other.dorneLor)
      return false

      return true
    }

    override fun hashCode(): Int = dorneLor?.hashCode() ?: 0

    override fun toString(): String = "OnTenant(dorneLor=$dorneLor)"
  }

  /**
   * Unlike onTenant on TenantNode, onPeltaLin is non-null, so every parsed item carries the
   * PeltaLin fields.
   */
  class PeltaLinNode(
    val __typename: String,
    val onPeltaLin: PeltaLinNodeData,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true

      if (other !is PeltaLinNode) return false

      if (__typename != other.__typename)
      return false

      if (onPeltaLin != other.onPeltaLin)
      return false

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + (onPeltaLin.hashCode())
      return result
    }

    override fun toString(): String = "Node1(__typename=$__typename, onPeltaLin=$onPeltaLin)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is TenantDorneLorQuery) return false

    // List equality depends on order, so tenantIds [a, b] and [b, a] make unequal queries.
    if (tenantIds != other.tenantIds)
    return false

    if (after != other.after)
    return false

    return true
  }

  /**
   * Follows equals field by field; after is an Optional and is never null, so it needs no null
   * guard.
   */
  override fun hashCode(): Int {
    var result = tenantIds.hashCode()
    result = 31 * result + (after.hashCode())
    return result
  }

  override fun toString(): String = "TenantDorneLorQuery(tenantIds=$tenantIds, after=$after)"

  companion object {
    /**
     * One $after cursor is passed to dorneLor on every node in the list. With several
     * tenantIds, a single cursor therefore moves all tenants' connections at once. imageUrl is
     * aliased twice because one field cannot be selected twice under the same name with different
     * size arguments.
     */
    fun documentText(): String = "query TenantDorneLor(\$tenantIds: [ID!]!, \$after: String) { nodes(ids: \$tenantIds) { __typename id ... on Tenant { dorneLor(after: \$after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ... on PeltaLin { __typename ...TenantPeltaLinFragment } } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment TenantPeltaLinFragment on PeltaLin { id name mediumImageUrl: imageUrl(size: \"medium\") thumbImageUrl: imageUrl(size: \"thumb\") approvalMethod loggedAt frontDeskStation { name } }"
  }
}
