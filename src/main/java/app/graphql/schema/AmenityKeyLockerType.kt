/*
 * Builds the AmenityKeyLocker object type, listing AmenityInterfaceType and NodeInterface as its
 * interfaces; AmenityUnionType includes it as a member.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AmenityKeyLockerType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "AmenityKeyLocker")
      .interfaces(listOf(
        AmenityInterfaceType.type,
        NodeInterface.type
      ))
      .build()
  }
}
