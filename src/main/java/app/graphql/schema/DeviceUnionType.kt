/*
 * Defines a union of eight device object types, each read from its own companion when this value
 * is first built.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.UnionType

public abstract class DeviceUnionType {
  public companion object {
    public val type: UnionType = UnionType("DeviceUnion", CloudBasedAccessControllerType.type, ElevatorType.type, FrontDeskStationType.type, IntercomType.type, KeyLockerType.type, KeypadType.type, RemoteLockType.type, SmartLockType.type)
  }
}
