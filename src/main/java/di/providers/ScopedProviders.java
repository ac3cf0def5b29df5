package di.providers;

import javax.inject.Provider;

/**
 * Adapts plain providers to the {@link ScopedProvider} interface.
 */
public abstract class ScopedProviders {

    /** Returns the provider itself if it is already a scoped provider, otherwise a wrapper delegating to it. */
    public static ScopedProvider toScopedProvider( Provider provider) {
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
