/*
 * Builds the AnonymousReservation object type implementing NodeInterface and ReservationInterface,
 * the same interfaces that ReservationType declares.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AnonymousReservationType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "AnonymousReservation")
      .interfaces(listOf(
        NodeInterface.type,
        ReservationInterface.type
      ))
      .build()
  }
}
