/*
 * Builds the ReservationInterface interface type, which Reservation and AnonymousReservation both
 * list as implemented.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.InterfaceType

public abstract class ReservationInterface {
  public companion object {
    public val type: InterfaceType = InterfaceType.Builder(name = "ReservationInterface").build()
  }
}
