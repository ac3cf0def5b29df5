/*
 * Builds the Vehicle object type, which declares NodeInterface as its single interface.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class VehicleType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Vehicle")
      .interfaces(listOf(
        NodeInterface.type
      ))
      .build()
  }
}
