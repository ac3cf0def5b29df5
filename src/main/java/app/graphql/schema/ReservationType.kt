/*
 * Builds the Reservation object type implementing NodeInterface and ReservationInterface, matching
 * AnonymousReservation's declared interfaces in order.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class ReservationType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Reservation")
      .interfaces(listOf(
        NodeInterface.type,
        ReservationInterface.type
      ))
      .build()
  }
}
