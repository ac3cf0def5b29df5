/*
 * Exposes the VehicleConnection object type descriptor, built once, with no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class VehicleConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "VehicleConnection").build()
  }
}
