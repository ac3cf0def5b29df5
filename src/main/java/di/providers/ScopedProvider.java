package di.providers;

import javax.inject.Provider;

/**
 * ScopedProviders returns any Provider that already implements this type as is, without a wrapper.
 */
public interface ScopedProvider extends Provider {
}
