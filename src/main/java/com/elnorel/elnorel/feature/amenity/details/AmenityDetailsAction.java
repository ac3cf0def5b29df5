/*
 * A single retry action implements the interface as a singleton, with equals by type, a fixed hash
 * and the printed label Retry.
 */
package com.elnorel.elnorel.feature.amenity.details;

public interface AmenityDetailsAction {

    public static final class RetryAmenityDetails implements AmenityDetailsAction {

        public static final RetryAmenityDetails INSTANCE = new RetryAmenityDetails();

        private RetryAmenityDetails() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            // Null and objects of other types fail instanceof, so they compare unequal.
            return !(other instanceof RetryAmenityDetails) ? false : true;
        }

        @Override
        public int hashCode() {
            return 189765809;
        }

        @Override
        public String toString() {
            return "Retry";
        }

    }

}
