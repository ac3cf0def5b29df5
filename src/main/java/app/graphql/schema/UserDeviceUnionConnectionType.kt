/*
 * Exposes the UserDeviceUnionConnection object type as one shared descriptor declaring no
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class UserDeviceUnionConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "UserDeviceUnionConnection").build()
  }
}
