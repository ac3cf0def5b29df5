/*
 * Holds a schema object type implementing Device and Node, and listed as a DeviceUnion member.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class SmartLockType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("SmartLock").interfaces(listOf(DeviceInterfaceType.type, NodeInterface.type)).build()
  }
}
