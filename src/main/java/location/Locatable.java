package location;

/**
 * Interface for types that can expose a {@link Locations}.
 */
public interface Locatable {
   /**
    * Returns the Location exposed by this object.
    */
   Locations getLocation();
}
