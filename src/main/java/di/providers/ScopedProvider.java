package di.providers;

import dm.a_2;

/**
 * ScopedProviders returns any a_2 that already implements this type as is, without a wrapper.
 */
public interface ScopedProvider extends a_2 {
}
