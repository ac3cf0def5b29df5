/*
 * Exposes the Geofence object type descriptor, built once, with no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class GeofenceType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Geofence").build()
  }
}
