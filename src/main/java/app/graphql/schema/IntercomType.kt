/*
 * Holds a schema object type implementing Device and Node; it belongs to both DeviceUnion and
 * MessageSourceUnion.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class IntercomType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Intercom").interfaces(listOf(DeviceInterfaceType.type, NodeInterface.type)).build()
  }
}
