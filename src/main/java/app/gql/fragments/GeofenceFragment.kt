/*
 * Holds a geofence's id, center coordinates, and radius given as a unit and a value.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.DistanceUnitEnum

data class GeofenceFragment(
  val id: String,
  val centerLatitude: Double,
  val centerLongitude: Double,
  val radiusUnit: DistanceUnitEnum,
  val radiusValue: Int,
) : Executable.Data
