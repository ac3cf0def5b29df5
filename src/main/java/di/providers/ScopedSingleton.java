package di.providers;

import dagger.Lazy;
import javax.inject.Provider;

/**
 * Calls the wrapped provider at most once and caches the result. Later get calls return the cached
 * object without locking.
 */
public final class ScopedSingleton implements ScopedProvider, Lazy {
    // Uninitialized instances are represented by the singleton instance of Object.

    private static final Object UNINITIALIZED = new Object();

    /**
     * A sentinel is used instead of null so that a null result is cached too and the provider is
     * not called again.
     */
    private volatile Object instance = UNINITIALIZED;

    /**
     * Set to {@code null} once the instance is initialized.
     */
    private volatile ScopedProvider provider;

    private ScopedSingleton( ScopedProvider provider) {
        this.provider = provider;
    }

    private synchronized Object resolveInstance() {
        Object object = instance;
        if (object == UNINITIALIZED) {
            object = provider.get();
            // Re-reads instance because provider.get may have re-entered here on the same thread
            // and stored a value already. A differing second value throws.
            instance = checkReentrant(instance, object);
            // Drops the provider once the value is stored; nothing reads it afterwards.
            provider = null;
        }
        return object;
    }

    /**
     * Returns the given binding if it is already scoped, otherwise returns a new scoped delegate
     * that wraps it.
     */
    public static Provider fromProvider(Provider provider) {
        return wrapScoped(ScopedProviders.toScopedProvider(provider));
    }

    /**
     * Returns the given provider if it is already scoped, otherwise returns a new scoped provider
     * that wraps it.
     */
    public static ScopedProvider wrapScoped( ScopedProvider provider) {
        Preconditions.requireObject(provider);
        // Wrapping an existing singleton again would only add another cache layer.
        if (provider instanceof ScopedSingleton) {
            return provider;
        }
        return new ScopedSingleton(provider);
    }

    private static Object checkReentrant( Object current,  Object newInstance) {
        if (current == UNINITIALIZED) {
            return newInstance;
        }
        if (current != newInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + current
                            + " & "
                            + newInstance
                            + ". This is likely "
                            + "due to a circular dependency.");
        }
        return current;
    }

    @Override
    public Object get() {
        // Single volatile read on the fast path; the lock is taken only while the value is
        // uninitialized.
        Object value = instance;
        return value == UNINITIALIZED ? resolveInstance() : value;
    }
}
