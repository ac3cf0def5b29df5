/*
 * Package-private singleton whose static version method builds a new KotlinVersion of 2.2.21 on
 * every call instead of caching one.
 */
package analytics.pairs;

import kotlin.KotlinVersion;

final class VersionHolder {
    public static final VersionHolder INSTANCE = new VersionHolder();

    private VersionHolder() {
    }

    public static final KotlinVersion version() {
        return new KotlinVersion(2, 2, 21);
    }
}
