/*
 * Requests one page of text messages for each tenant in a list of tenant IDs through nodes(ids:)
 * and models the reply as a tree of value classes. The runtime sends the document with the
 * variables written by serializeVariables and parses the body through the adapter into
 * MessagesData. From there the tree runs through each node and its onTenant block to the messages
 * connection with its pageInfo and message nodes. Message fields sit in TenantMessageFragment and
 * paging fields in PageInfoFragment. In the usual cursor pattern, endCursor from one response is
 * passed as after for the next.
 */
package app.graphql.operations3

import app.graphql.adapters.NodesWrapperAdapter2
import app.graphql.adapters.TenantIdsImageSizeInputAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.gql.fragments.PageInfoFragment
import app.gql.fragments.TenantMessageFragment
import app.graphql.schema.QueryType
import app.graphql.operations.TenantMessages

/**
 * Messages on Tenant objects, fetched by tenant IDs with pagination support.
 *
 * Fetches a paginated feed of TextMessage nodes for each tenant.
 *
 * @property tenantIds List of tenant IDs to fetch messages for.
 * @property imageSize Size of message images and logos; the document defaults it to "thumb".
 * @property after Pagination cursor to fetch the messages after.
 */
class TenantMessagesQuery(
  val tenantIds: List<String>,
  val imageSize: Optional<String?>,
  val after: Optional<String?>,
) : Query<TenantMessagesQuery.MessagesData> {

  companion object {
    /**
     * The same after cursor is sent to the messages field of every tenant in the list, not one
     * cursor per tenant. imageSize feeds both imageUrl and logoUrl inside the fragment, and both
     * fragment definitions travel in this same string.
     */
    fun queryText(): String = """
      query TenantMessages(${"$"}tenantIds: [ID!]!, ${"$"}imageSize: String = "thumb" , ${"$"}after: String) { nodes(ids: ${"$"}tenantIds) { __typename id ... on Tenant { messages(after: ${"$"}after) { pageInfo { __typename ...PageInfoFragment } nodes { __typename ... on TextMessage { __typename ...TenantMessageFragment } } } } } }  fragment PageInfoFragment on PageInfo { hasNextPage endCursor }  fragment TenantMessageFragment on TextMessage { id title body createdAt imageUrl(size: ${"$"}imageSize) logoUrl(size: ${"$"}imageSize) origin source { __typename ... on Device { name } } }
      """.trimIndent()
  }

  /**
   * Same constant name as in the LPR settings file; each is private to its own file, so this id
   * pairs only with this document.
   */
  override fun id(): String = QUERY_DOCUMENT_ID

  override fun name(): String = "TenantMessages"

  override fun document(): String = queryText()

  /**
   * Parsing into MessagesData is handed to NodesWrapperAdapter2, wrapped by obj() as an object
   * adapter.
   */
  override fun adapter(): Adapter<MessagesData> = NodesWrapperAdapter2.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(name = "data", type = QueryType.type)
    .selections(selections = TenantMessages.INSTANCE.rootFields)
    .build()

  /**
   * TenantIdsImageSizeInputAdapter writes the variables from this query. Because imageSize and
   * after are Apollo Optional values, Absent differs from Present(null), and under GraphQL rules
   * the "thumb" default applies only when imageSize is left out, not when null is sent.
   */
  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
  ) = TenantIdsImageSizeInputAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * Root data wrapper containing the nodes list from `nodes(ids:)`.
   */
  class MessagesData(
    val nodes: List<MessagesNode?>,
  ) : Query.Data {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MessagesData) return false
      if (nodes != other.nodes) return false
      return true
    }

    override fun hashCode(): Int = nodes.hashCode()

    override fun toString(): String = "Data(nodes=$nodes)"
  }

  /**
   * A node with typename and ID; onTenant is set for Tenant nodes.
   */
  class MessagesNode(
    val __typename: String,
    val id: String,
    val onTenant: MessagesOnTenant?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MessagesNode) return false
      if (__typename != other.__typename) return false
      if (id != other.id) return false
      if (onTenant != other.onTenant) return false
      return true
    }

    override fun hashCode(): Int = (__typename.hashCode() * 31 + id.hashCode()) * 31 + (onTenant?.hashCode() ?: 0)

    override fun toString(): String = "Node(__typename=${__typename}, id=$id, onTenant=$onTenant)"
  }

  /**
   * Messages connection of a Tenant node.
   */
  class MessagesOnTenant(
    val messages: MessagesConnection?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MessagesOnTenant) return false
      if (messages != other.messages) return false
      return true
    }

    /**
     * A missing messages connection hashes to 0, matching equals, which treats two null
     * connections as equal.
     */
    override fun hashCode(): Int = messages?.hashCode() ?: 0

    override fun toString(): String = "OnTenant(messages=$messages)"
  }

  /**
   * Paginated connection of text messages.
   */
  class MessagesConnection(
    val pageInfo: MessagesPageInfo,
    val nodes: List<MessagesTextMessageNode?>?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MessagesConnection) return false
      if (pageInfo != other.pageInfo) return false
      if (nodes != other.nodes) return false
      return true
    }

    /**
     * With a null nodes list the second term is 0, so the hash is just pageInfo.hashCode() * 31.
     */
    override fun hashCode(): Int = pageInfo.hashCode() * 31 + (nodes?.hashCode() ?: 0)

    override fun toString(): String = "Messages(pageInfo=$pageInfo, nodes=$nodes)"
  }

  /**
   * A message node; onTextMessage is set for TextMessage nodes.
   */
  class MessagesTextMessageNode(
    val __typename: String,
    val onTextMessage: MessagesOnTextMessage?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MessagesTextMessageNode) return false
      if (__typename != other.__typename) return false
      if (onTextMessage != other.onTextMessage) return false
      return true
    }

    /**
     * onTextMessage is null for any message node whose type is not TextMessage; only __typename is
     * then available.
     */
    override fun hashCode(): Int = __typename.hashCode() * 31 + (onTextMessage?.hashCode() ?: 0)

    /**
     * The toString labels Node1, Messages, OnTenant and PageInfo differ from the class names, so
     * these are the words that show up in logs.
     */
    override fun toString(): String = "Node1(__typename=${__typename}, onTextMessage=$onTextMessage)"
  }

  /**
   * TextMessage content (title, body, images, logo) through TenantMessageFragment.
   */
  class MessagesOnTextMessage(
    val __typename: String,
    val tenantMessageFragment: TenantMessageFragment,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MessagesOnTextMessage) return false
      if (__typename != other.__typename) return false
      if (tenantMessageFragment != other.tenantMessageFragment) return false
      return true
    }

    override fun hashCode(): Int = __typename.hashCode() * 31 + tenantMessageFragment.hashCode()

    override fun toString(): String =
      "OnTextMessage(__typename=${__typename}, tenantMessageFragment=$tenantMessageFragment)"
  }

  /**
   * Pagination cursor and continuation flag.
   */
  class MessagesPageInfo(
    val __typename: String,
    val pageInfoFragment: PageInfoFragment,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is MessagesPageInfo) return false
      if (__typename != other.__typename) return false
      if (pageInfoFragment != other.pageInfoFragment) return false
      return true
    }

    override fun hashCode(): Int = __typename.hashCode() * 31 + pageInfoFragment.hashCode()

    override fun toString(): String = "PageInfo(__typename=${__typename}, pageInfoFragment=$pageInfoFragment)"
  }

  /**
   * Optional values are compared with equals, so Absent and Present(null) for imageSize or after
   * make different queries.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TenantMessagesQuery) return false
    if (tenantIds != other.tenantIds) return false
    if (imageSize != other.imageSize) return false
    if (after != other.after) return false
    return true
  }

  /**
   * Worked example: with tenant hash a, imageSize hash b and after hash c, the result is (a * 31 +
   * b) * 31 + c, so swapping imageSize and after values changes the hash.
   */
  override fun hashCode(): Int = (tenantIds.hashCode() * 31 + imageSize.hashCode()) * 31 + after.hashCode()

  override fun toString(): String = "TenantMessagesQuery(tenantIds=$tenantIds, imageSize=$imageSize, after=$after)"
}

private const val QUERY_DOCUMENT_ID = "43efd7f36a7d9b5e32fb21d5089380cfacdd5d88fe5d90923ce13543175f8a54"
