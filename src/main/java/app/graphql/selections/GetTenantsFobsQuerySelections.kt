/*
 * Builds the compiled field tree for a paged read of one tenant's vendor RFID tags. The root node
 * field is looked up by tenantId, and its Tenant fragment selects the vendorRfidTags connection
 * starting after a cursor. The lists are declared from the innermost outward, since object
 * properties initialize in order and a list must exist before the one that nests it.
 */
package app.graphql.selections

import app.graphql.schema2.BooleanType
import app.graphql.schema2.ISO8601DateTimeType
import app.graphql.schema2.IdType
import app.graphql.schema2.NodeType
import app.graphql.schema2.PageInfoType
import app.graphql.schema2.StringType
import app.graphql.schema2.VendorRfidTagConnectionType
import app.graphql.schema2.VendorRfidTagType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

/**
 * The selection tree of GetTenantsFobsQuery's DOCUMENT: a tenant's vendor RFID tags, one page at a
 * time.
 */
object GetTenantsFobsQuerySelections {
  /**
   * Both booleans are non-null, while either cursor may be null.
   */
  private val __pageInfoFragment: List<CompiledSelection> = listOf(
    CompiledField.Builder("hasNextPage", BooleanType.type.notNull()).build(),
    CompiledField.Builder("endCursor", StringType.type).build(),
    CompiledField.Builder("hasPreviousPage", BooleanType.type.notNull()).build(),
    CompiledField.Builder("startCursor", StringType.type).build()
  )

  /**
   * id and identifier are always present, but brand and blockedAt may be null, and blockedAt is
   * read as an ISO8601 date-time.
   */
  private val __fobFragment: List<CompiledSelection> = listOf(
    CompiledField.Builder("id", IdType.type.notNull()).build(),
    CompiledField.Builder("brand", StringType.type).build(),
    CompiledField.Builder("identifier", StringType.type.notNull()).build(),
    CompiledField.Builder("blockedAt", ISO8601DateTimeType.type).build()
  )

  private val __pageInfo: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("PageInfo", listOf("PageInfo")).selections(__pageInfoFragment).build()
  )

  /**
   * The fob fields are read only when an entry's __typename is VendorRFIDTag.
   */
  private val __nodes: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("VendorRFIDTag", listOf("VendorRFIDTag")).selections(__fobFragment).build()
  )

  /**
   * Unlike the tenants connection elsewhere, this connection also asks for its own __typename.
   * pageInfo is required, and nodes is a nullable list of nullable tags.
   */
  private val __vendorRfidTags: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledField.Builder("pageInfo", PageInfoType.type.notNull()).selections(__pageInfo).build(),
    CompiledField.Builder("nodes", VendorRfidTagType.type.list()).selections(__nodes).build()
  )

  /**
   * The after variable sets where the page starts.
   */
  private val __onTenant: List<CompiledSelection> = listOf(
    CompiledField.Builder("vendorRfidTags", VendorRfidTagConnectionType.type)
      .arguments(listOf(CompiledArgument.Builder("after", CompiledVariable("after")).build()))
      .selections(__vendorRfidTags).build()
  )

  /**
   * The tags are selected only when the node turns out to be a Tenant, and otherwise only
   * __typename is read.
   */
  private val __node: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("Tenant", listOf("Tenant")).selections(__onTenant).build()
  )

  /**
   * The tenantId variable is sent as the node's id argument.
   */
  val root: List<CompiledSelection> = listOf(
    CompiledField.Builder("node", NodeType.type)
      .arguments(listOf(CompiledArgument.Builder("id", CompiledVariable("tenantId")).build()))
      .selections(__node).build()
  )
}
