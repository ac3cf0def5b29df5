/*
 * Converts a GraphQL geofence fragment into the domain Geofence, copying the id, centre and radius
 * and mapping the distance unit onto Geofence.RadiusUnit.
 */
package com.elnorel.elnorel.model.domain;

import com.elnorel.gql.denizen.type.DistanceUnitEnum;

import app.gql.fragments.GeofenceFragment;

public abstract class GeofenceMapper {
   /**
    * Returns null for a null fragment, so callers must handle a null result.
    */
   public static final Geofence to(GeofenceFragment fragment) {
      if (fragment != null) {
         String id = fragment.getId();
         double latitude = fragment.getCenterLatitude();
         double longitude = fragment.getCenterLongitude();
         int radius = fragment.getRadiusValue();
         DistanceUnitEnum value = fragment.getRadiusUnit();
         Geofence.RadiusUnit radiusUnit;
         // Any unit other than feet is treated as meters
         switch (value) {
         case FEET:
            radiusUnit = Geofence.RadiusUnit.FEET;
            break;
         default:
            radiusUnit = Geofence.RadiusUnit.METERS;
            break;
         }

         // The radius is passed through unconverted; for example, 500 with FEET stays 500 with
         // RadiusUnit.FEET.
         return new Geofence(id, latitude, longitude, radius, radiusUnit);
      } else {
         return null;
      }
   }
}
