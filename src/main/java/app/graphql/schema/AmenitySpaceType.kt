/*
 * Builds AmenitySpace, implementing AmenityInterfaceType and NodeInterface; it is one of two
 * AmenityUnionType members.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AmenitySpaceType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "AmenitySpace")
      .interfaces(listOf(
        AmenityInterfaceType.type,
        NodeInterface.type
      ))
      .build()
  }
}
