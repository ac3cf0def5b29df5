/*
 * Builds the UserDeviceUnion union type with exactly two device object types as its possible
 * members.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.UnionType

public abstract class UserDeviceUnionType {
  public companion object {
    public val type: UnionType = UnionType(
      name = "UserDeviceUnion",
      AppleDeviceType.type,
      GoogleDeviceType.type
    )
  }
}
