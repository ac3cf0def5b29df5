/*
 * Builds the compiled field tree for a paged read of one building's tenants. The root node field
 * is looked up by id. Its Building fragment selects a tenants connection that starts after a
 * cursor, and each tenant carries an optional unit. The lists are declared from the innermost
 * outward, because object properties initialize in order and each list must exist before the one
 * that nests it.
 */
package app.graphql.selections

import app.graphql.schema2.BooleanType
import app.graphql.schema2.IdType
import app.graphql.schema2.NodeType
import app.graphql.schema2.PageInfoType
import app.graphql.schema2.StringType
import app.graphql.schema2.TenantConnectionType
import app.graphql.schema2.TenantType
import app.graphql.schema2.UnitType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

/**
 * The selection tree of GetBuildingsTenantsQuery's DOCUMENT: a building's tenants with their
 * units, one page at a time.
 */
object GetBuildingsTenantsSelections {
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
   * id and label are non-null here, matching the two required fields that UnitFragmentAdapter
   * reads.
   */
  private val __unitFragment: List<CompiledSelection> = listOf(
    CompiledField.Builder("id", IdType.type.notNull()).build(),
    CompiledField.Builder("label", StringType.type.notNull()).build()
  )

  private val __unit: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("Unit", listOf("Unit")).selections(__unitFragment).build()
  )

  /**
   * firstName, lastName and unit are nullable, so a tenant can come back without a unit.
   */
  private val __tenantFragment: List<CompiledSelection> = listOf(
    CompiledField.Builder("id", IdType.type.notNull()).build(),
    CompiledField.Builder("firstName", StringType.type).build(),
    CompiledField.Builder("lastName", StringType.type).build(),
    CompiledField.Builder("unit", UnitType.type).selections(__unit).build()
  )

  private val __pageInfo: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("PageInfo", listOf("PageInfo")).selections(__pageInfoFragment).build()
  )

  private val __nodes: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("Tenant", listOf("Tenant")).selections(__tenantFragment).build()
  )

  /**
   * pageInfo is required, but nodes is a nullable list whose tenant entries may also be null.
   */
  private val __tenants: List<CompiledSelection> = listOf(
    CompiledField.Builder("pageInfo", PageInfoType.type.notNull()).selections(__pageInfo).build(),
    CompiledField.Builder("nodes", TenantType.type.list()).selections(__nodes).build()
  )

  /**
   * The after argument takes the variable of the same name, which marks where this page of tenants
   * begins.
   */
  private val __onBuilding: List<CompiledSelection> = listOf(
    CompiledField.Builder("tenants", TenantConnectionType.type)
      .arguments(listOf(CompiledArgument.Builder("after", CompiledVariable("after")).build()))
      .selections(__tenants).build()
  )

  /**
   * node is typed by an interface, so tenants are read only when __typename says Building and
   * otherwise only __typename comes back.
   */
  private val __node: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("Building", listOf("Building")).selections(__onBuilding).build()
  )

  /**
   * The buildingId variable is sent as the node's id argument.
   */
  val root: List<CompiledSelection> = listOf(
    CompiledField.Builder("node", NodeType.type)
      .arguments(listOf(CompiledArgument.Builder("id", CompiledVariable("buildingId")).build()))
      .selections(__node).build()
  )
}
