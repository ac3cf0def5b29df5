/*
 * A single back-navigation value implements the interface as a singleton. Its equals matches any
 * NavigateBack, its hashCode is a matching constant, and its toString gives NavigateBack.
 */
package com.elnorel.elnorel.feature.lorneno.fob;

public interface FobNavigation {

    public static final class NavigateBack implements FobNavigation {

        public static final NavigateBack INSTANCE = new NavigateBack();

        private NavigateBack() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof NavigateBack) ? false : true;
        }

        @Override
        public int hashCode() {
            return -1681118043;
        }

        @Override
        public String toString() {
            return "NavigateBack";
        }

    }

}
