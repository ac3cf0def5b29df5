/*
 * Builds the RemoteLock object type implementing DeviceInterfaceType and NodeInterface, the
 * interface pair that Elevator also declares.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RemoteLockType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "RemoteLock")
      .interfaces(listOf(
        DeviceInterfaceType.type,
        NodeInterface.type
      ))
      .build()
  }
}
