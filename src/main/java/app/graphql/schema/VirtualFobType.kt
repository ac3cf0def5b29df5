/*
 * Builds the VirtualFob object type, whose only declared interface is NodeInterface, shared once
 * through the companion.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class VirtualFobType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "VirtualFob")
      .interfaces(listOf(
        NodeInterface.type
      ))
      .build()
  }
}
