/*
 * Holds a schema object type for device-union connections, declaring no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class DeviceUnionConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("DeviceUnionConnection").build()
  }
}
