/*
 * Holds a nullable list of nullable nodes, each with its __typename and two nullable variants;
 * OnReservation differs from OnAnonymousReservation only by an optional Amenity id.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable

data class AccessPointReservationFragment(
	val nodes: List<Node?>?
) : Executable.Data {
	data class Node(
		val __typename: String,
		val onAnonymousReservation: OnAnonymousReservation?,
		val onReservation: OnReservation?
	)

	data class OnReservation(
		val id: String,
		val startsAt: Any?,
		val endsAt: Any?,
		val amenity: Amenity?
	)

	data class Amenity(
		val id: String
	)

	data class OnAnonymousReservation(
		val id: String,
		val startsAt: Any?,
		val endsAt: Any?
	)
}
