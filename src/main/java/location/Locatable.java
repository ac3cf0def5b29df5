package location;

/**
 * Interface for types that can expose a {@link Location}.
 */
public interface Locatable {
   /**
    * Returns the Location exposed by this object.
    */
   Location getLocation();
}
