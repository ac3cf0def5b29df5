/*
 * Builds the Elevator object type implementing DeviceInterfaceType and NodeInterface, as
 * FrontDeskStation and RemoteLock also do.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class ElevatorType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Elevator")
      .interfaces(listOf(
        DeviceInterfaceType.type,
        NodeInterface.type
      ))
      .build()
  }
}
