/*
 * Exposes a schema object type for reservation-union connections, which declares no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class ReservationUnionConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("ReservationUnionConnection").build()
  }
}
