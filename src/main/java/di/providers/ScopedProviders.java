package di.providers;

import dm.a_2;

/**
 * Adapts plain providers to the {@link ScopedProvider} interface.
 */
public abstract class ScopedProviders {

    /** Returns the provider itself if it is already a scoped provider, otherwise a wrapper delegating to it. */
    public static ScopedProvider toScopedProvider( a_2 provider) {
        // A null provider throws NullPointerException here.
        Preconditions.requireObject(provider);
        if (provider instanceof ScopedProvider) {
            return (ScopedProvider) provider;
        }

        // This wrapper only delegates and caches nothing; ScopedSingleton adds the caching.
        return new ScopedProvider() {
            @Override
            public Object get() {
                return provider.get();
            }
        };
    }

}
