/*
 * Static null checks that return the checked reference or throw, each with its own exception type
 * and message.
 */
package di.providers;

public abstract class Preconditions {

    /**
     * Throws IllegalStateException naming the class, e.g. "java.lang.String must be set".
     */
    public static void requireSet(Object instance, Class cls) {

        if(instance == null) {

            String message = cls.getCanonicalName() + " must be set";

            throw new IllegalStateException(message);
        }
    }


    public static Object requireObject(Object instance) {

        if(instance != null) {

            return instance;
        }

        // Throwing null raises a NullPointerException with no message.
        throw null;
    }

    public static Object requireNonNullWithMessage(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static Object requireProvidesNonNull(Object provided) {
        if (provided == null) {
            throw new NullPointerException(
                    "Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }
}
