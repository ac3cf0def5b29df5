/*
 * Builds a device object type implementing NodeInterface and UserDeviceInterfaceType; it is the
 * second member of UserDeviceUnionType.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class GoogleDeviceType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "GoogleDevice")
      .interfaces(listOf(
        NodeInterface.type,
        UserDeviceInterfaceType.type
      ))
      .build()
  }
}
