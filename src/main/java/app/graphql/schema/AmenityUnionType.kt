/*
 * Builds the AmenityUnion union type whose possible members are exactly AmenityKeyLocker and
 * AmenitySpace.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.UnionType

public abstract class AmenityUnionType {
  public companion object {
    public val type: UnionType = UnionType(
      name = "AmenityUnion",
      AmenityKeyLockerType.type,
      AmenitySpaceType.type
    )
  }
}
