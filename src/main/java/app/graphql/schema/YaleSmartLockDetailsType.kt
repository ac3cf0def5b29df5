/*
 * Holds a schema object type without interfaces, listed among SmartLockDetailsUnion's three
 * members.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class YaleSmartLockDetailsType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("YaleSmartLockDetails").build()
  }
}
