/*
 * Exposes the RemoteLockConnection object type descriptor, built once, declaring no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RemoteLockConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "RemoteLockConnection").build()
  }
}
