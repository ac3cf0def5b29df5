package featureflag2

/**
 * Strategy for turning a feature flag's raw integer value into its typed value.
 *
 * @property rawValue The default raw value of the flag
 * Implementations of resolveValue return the typed value for a given raw value.
 */
sealed class FeatureFlagKey(
    val key: String?,
    private val value: Any?) {
    abstract val rawValue: Int
    abstract fun resolveValue(rawValue: Int): Any?

    abstract class EmptyKey protected constructor(): FeatureFlagKey(null, null)

    class BooleanKey(key: String, enabled: Boolean): FeatureFlagKey(key, enabled) {
        // True is stored as 1 and false as 0. Only 1 resolves to true, so a raw 2 reads false.
        override val rawValue: Int = if (enabled) { 1 } else { 0 }
        override fun resolveValue(rawValue: Int): Boolean = rawValue == 1
    }

    companion object
}
