/*
 * Defines a union of two members, the anonymous and regular reservation object types.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.UnionType

public abstract class ReservationUnionType {
  public companion object {
    public val type: UnionType = UnionType("ReservationUnion", AnonymousReservationType.type, ReservationType.type)
  }
}
