/*
 * Holds a schema object type implementing Device and Node, also one of the DeviceUnion members.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class KeypadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Keypad").interfaces(listOf(DeviceInterfaceType.type, NodeInterface.type)).build()
  }
}
