package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

/**
 * The Unit type: the tenant's unit, which implements Node.
 */
public object CamerasNavigation {
  public val type: ObjectType = ObjectType.Builder(name = "Unit")
    .interfaces(listOf(NodeInterface.type))
    .build()
}
