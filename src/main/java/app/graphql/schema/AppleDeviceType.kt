/*
 * Holds one shared GraphQL object type, declared as implementing the Node and user-device
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AppleDeviceType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("AppleDevice").interfaces(listOf(NodeInterface.type, UserDeviceInterfaceType.type)).build()
  }
}
