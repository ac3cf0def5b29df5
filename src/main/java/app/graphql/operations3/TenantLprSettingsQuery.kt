/*
 * Requests LPR settings for a list of tenant IDs through one nodes(ids:) query and models the
 * reply as nested value classes. The Apollo runtime takes the operation's id, name and document,
 * writes the ids variable through serializeVariables, and parses the response with the adapter
 * into Data. In Data, each node carries an onTenant block only when it matched the Tenant
 * fragment. Every class defines field-by-field equals and hashCode, so queries and results compare
 * by content.
 */
package app.graphql.operations3

import app.graphql.adapters.IdsInputAdapter
import app.graphql.adapters.NodeListWrapperAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.schema.QueryType
import app.graphql.operations.TenantVehicleSettings

/**
 * LPR-related settings on Tenant objects, fetched by tenant IDs.
 *
 * Fetches vehicleAccessToolLimit, vehicleAccessToolsEnabled, and vehicleVisitorPassesEnabled.
 *
 * @property ids List of tenant IDs to fetch LPR settings for.
 */
class TenantLprSettingsQuery(
  val ids: List<String>,
) : Query<TenantLprSettingsQuery.Data> {

  companion object {
    /**
     * ${"$"} inserts a literal dollar sign, because a Kotlin raw string has no escape for it, so
     * the sent text reads $ids; trimIndent strips the shared leading whitespace so the document
     * starts at query.
     */
    fun queryText(): String = """
      query TenantLPRSettings(${"$"}ids: [ID!]!) { nodes(ids: ${"$"}ids) { __typename id ... on Tenant { vehicleAccessToolLimit vehicleAccessToolsEnabled vehicleVisitorPassesEnabled } } }
      """.trimIndent()
  }

  /**
   * Returns the constant at the end of this file; being private at top level lets the sibling
   * query file declare a constant of the same name in the same package.
   */
  override fun id(): String = QUERY_DOCUMENT_ID

  override fun name(): String = "TenantLPRSettings"

  override fun document(): String = queryText()

  /**
   * Parsing of the response body into Data is handed to NodeListWrapperAdapter, wrapped by obj()
   * as an object adapter.
   */
  override fun adapter(): Adapter<Data> = NodeListWrapperAdapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(name = "data", type = QueryType.type)
    .selections(selections = TenantVehicleSettings.INSTANCE.rootFields)
    .build()

  /**
   * Passes the whole query to IdsInputAdapter, which writes the ids property as the $ids variable;
   * a new variable added to the document is not sent unless something writes it here.
   */
  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
  ) = IdsInputAdapter.toJson(writer, customScalarAdapters, this)

  /**
   * Root data wrapper containing the nodes list from `nodes(ids:)`.
   */
  class Data(
    val nodes: List<LprSettingsNode?>,
  ) : Query.Data {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Data) return false
      if (nodes != other.nodes) return false
      return true
    }

    override fun hashCode(): Int = nodes.hashCode()

    override fun toString(): String = "Data(nodes=$nodes)"
  }

  /**
   * A node with typename and ID; onTenant is set for Tenant nodes.
   */
  class LprSettingsNode(
    val __typename: String,
    val id: String,
    val onTenant: LprSettingsOnTenant?,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is LprSettingsNode) return false
      if (__typename != other.__typename) return false
      if (id != other.id) return false
      if (onTenant != other.onTenant) return false
      return true
    }

    /**
     * Combines the fields with the factor 31 in declaration order, using 0 for a null onTenant, so
     * the hash uses the same fields that equals compares.
     */
    override fun hashCode(): Int = (__typename.hashCode() * 31 + id.hashCode()) * 31 + (onTenant?.hashCode() ?: 0)

    override fun toString(): String = "Node(__typename=${__typename}, id=$id, onTenant=$onTenant)"
  }

  /**
   * Tenant-specific LPR settings and access control configuration.
   */
  class LprSettingsOnTenant(
    val vehicleAccessToolLimit: Int?,
    val vehicleAccessToolsEnabled: Boolean,
    val vehicleVisitorPassesEnabled: Boolean,
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is LprSettingsOnTenant) return false
      // vehicleAccessToolLimit is nullable while both flags are not, so a null limit equals only
      // another null limit.
      if (vehicleAccessToolLimit != other.vehicleAccessToolLimit) return false
      if (vehicleAccessToolsEnabled != other.vehicleAccessToolsEnabled) return false
      return vehicleVisitorPassesEnabled == other.vehicleVisitorPassesEnabled
    }

    /**
     * Worked example: limit null, tools enabled true, passes false gives (0 * 31 + 1231) * 31 +
     * 1237 = 39398, using the JVM Boolean hash codes 1231 and 1237.
     */
    override fun hashCode(): Int =
      ((vehicleAccessToolLimit?.hashCode() ?: 0) * 31 + vehicleAccessToolsEnabled.hashCode()) * 31 +
        vehicleVisitorPassesEnabled.hashCode()

    override fun toString(): String =
      "OnTenant(vehicleAccessToolLimit=$vehicleAccessToolLimit, vehicleAccessToolsEnabled=$vehicleAccessToolsEnabled" +
        ", vehicleVisitorPassesEnabled=$vehicleVisitorPassesEnabled)"
  }

  /**
   * Two queries are equal only when their ids lists hold the same IDs in the same order; a
   * reordered list counts as a different query.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TenantLprSettingsQuery) return false
    if (ids != other.ids) return false
    return true
  }

  override fun hashCode(): Int = ids.hashCode()

  override fun toString(): String = "TenantLPRSettingsQuery(ids=$ids)"
}

private const val QUERY_DOCUMENT_ID = "0843c275f7572881fa2343f3ade4b086f53f40eb7a18a8979faf7a76ae255bfb"
