/*
 * Defines a union of three smart-lock details object types, each read from its own companion when
 * first built.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.UnionType

public abstract class SmartLockDetailsUnionType {
  public companion object {
    public val type: UnionType = UnionType("SmartLockDetailsUnion", GenericSmartLockDetailsType.type, YaleSmartLockDetailsType.type, LornenoSmartLockDetailsType.type)
  }
}
