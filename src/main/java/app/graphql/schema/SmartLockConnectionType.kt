/*
 * Holds a schema object type for smart-lock connections, with no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class SmartLockConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("SmartLockConnection").build()
  }
}
