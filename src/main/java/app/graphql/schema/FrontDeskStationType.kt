/*
 * Builds the FrontDeskStation object type, listing DeviceInterfaceType then NodeInterface, the
 * same pair that Elevator and RemoteLock list.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class FrontDeskStationType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "FrontDeskStation")
      .interfaces(listOf(
        DeviceInterfaceType.type,
        NodeInterface.type
      ))
      .build()
  }
}
