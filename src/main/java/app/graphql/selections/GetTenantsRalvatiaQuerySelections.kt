/*
 * Builds the compiled field tree for a paged read of one tenant's smart locks, filtered by brand.
 * The root node field is looked up by tenantId. Its Tenant fragment selects the ralvaTia
 * connection with after and brand arguments, and each lock carries a details union read through
 * one of two type-condition fragments. The lists are declared from the innermost outward, because
 * object properties initialize in order.
 */
package app.graphql.selections

import app.graphql.schema2.BooleanType
import app.graphql.schema2.IdType
import app.graphql.schema2.NodeType
import app.graphql.schema2.PageInfoType
import app.graphql.schema2.SmartLockConnectionType
import app.graphql.schema2.SmartLockDetailsUnionType
import app.graphql.schema2.SmartLockType
import app.graphql.schema2.StringType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

/**
 * The selection tree of GetTenantsRalvatiaQuery's DOCUMENT: a tenant's smart locks of one brand,
 * one page at a time.
 */
object GetTenantsRalvatiaQuerySelections {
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
   * These are the fields read when details resolves to the first of the two details types, and
   * both may be null.
   */
  private val __onLornenoSmartLockDetails: List<CompiledSelection> = listOf(
    CompiledField.Builder("deviceId", StringType.type).build(),
    CompiledField.Builder("siteId", StringType.type).build()
  )

  /**
   * These are the fields read when details resolves to the second details type, and all four are
   * nullable strings.
   */
  private val __onYaleSmartLockDetails: List<CompiledSelection> = listOf(
    CompiledField.Builder("accessToken", StringType.type).build(),
    CompiledField.Builder("houseId", StringType.type).build(),
    CompiledField.Builder("lockId", StringType.type).build(),
    CompiledField.Builder("serialNumber", StringType.type).build()
  )

  /**
   * details is a union, so __typename is read first and decides which of the two fragments' fields
   * apply. A details type matching neither fragment yields only __typename.
   */
  private val __details: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("LornenoSmartLockDetails", listOf("LornenoSmartLockDetails"))
      .selections(__onLornenoSmartLockDetails).build(),
    CompiledFragment.Builder("YaleSmartLockDetails", listOf("YaleSmartLockDetails"))
      .selections(__onYaleSmartLockDetails).build()
  )

  /**
   * Only id is required, and name, brand and details may each be null.
   */
  private val __smartLockFragment: List<CompiledSelection> = listOf(
    CompiledField.Builder("id", IdType.type.notNull()).build(),
    CompiledField.Builder("name", StringType.type).build(),
    CompiledField.Builder("brand", StringType.type).build(),
    CompiledField.Builder("details", SmartLockDetailsUnionType.type).selections(__details).build()
  )

  private val __pageInfo: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("PageInfo", listOf("PageInfo")).selections(__pageInfoFragment).build()
  )

  /**
   * Lock fields are read only for entries whose __typename is SmartLock, and the list and its
   * entries are both nullable.
   */
  private val __nodes: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledFragment.Builder("SmartLock", listOf("SmartLock")).selections(__smartLockFragment).build()
  )

  /**
   * The connection also reads its own __typename, and pageInfo is required.
   */
  private val __ralvaTia: List<CompiledSelection> = listOf(
    CompiledField.Builder("__typename", StringType.type.notNull()).build(),
    CompiledField.Builder("pageInfo", PageInfoType.type.notNull()).selections(__pageInfo).build(),
    CompiledField.Builder("nodes", SmartLockType.type.list()).selections(__nodes).build()
  )

  /**
   * Both arguments are filled from variables of the same names: after sets where the page starts
   * and brand filters the locks.
   */
  private val __onTenant: List<CompiledSelection> = listOf(
    CompiledField.Builder("ralvaTia", SmartLockConnectionType.type)
      .arguments(listOf(
        CompiledArgument.Builder("after", CompiledVariable("after")).build(),
        CompiledArgument.Builder("brand", CompiledVariable("brand")).build()
      ))
      .selections(__ralvaTia).build()
  )

  /**
   * The connection is selected only when the node is a Tenant, and otherwise only __typename is
   * read.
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
