/*
 * Exposes the VehicleError object type descriptor, built once, declaring no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class VehicleErrorType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "VehicleError").build()
  }
}
