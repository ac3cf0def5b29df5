/*
 * Holds a schema object type without interfaces, one member of SmartLockDetailsUnion.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class LornenoSmartLockDetailsType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("LornenoSmartLockDetails").build()
  }
}
