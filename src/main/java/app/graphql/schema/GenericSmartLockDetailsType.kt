/*
 * Exposes the GenericSmartLockDetails object type as one shared descriptor, with no interfaces
 * declared.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class GenericSmartLockDetailsType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "GenericSmartLockDetails").build()
  }
}
