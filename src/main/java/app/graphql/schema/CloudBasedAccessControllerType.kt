/*
 * Holds a schema object type implementing Device and Node; DeviceUnionType also lists it as a
 * member.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class CloudBasedAccessControllerType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("CloudBasedAccessController").interfaces(listOf(DeviceInterfaceType.type, NodeInterface.type)).build()
  }
}
