package featureflag2

/**
 * State of a feature flag: the raw value is taken from the local override if present,
 * else from the remote value, else from the key's default.
 */
data class FeatureFlagState(
    val key: FeatureFlagKey,
    val remoteRaw: Int? = null,
    val overrideRaw: Int? = null
) {
    /**
     * An override wins over a remote value, e.g. override 0 with remote 1 resolves to 0.
     */
    val resolvedRaw: Int = overrideRaw ?: remoteRaw ?: key.rawValue
    val resolvedValue: Any? = key.resolveValue(resolvedRaw)

    val hasOverride: Boolean = overrideRaw != null
    /**
     * When false, the resolved value is the key's default.
     */
    val hasAnyValue: Boolean = hasOverride || remoteRaw != null
}
