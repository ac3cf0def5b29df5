/*
 * Declares a member-less interface whose nested EmptyLocation has one shared INSTANCE and a
 * private constructor.
 */
package location;

public interface Locations {
    final class EmptyLocation implements Locations {
        public static final Locations.EmptyLocation INSTANCE = new Locations.EmptyLocation();


        private EmptyLocation() {
        }
    }
}
