/*
 * Keeps instances keyed by any object and releases all of them together.
 */
package registry

import org.koin.core.Koin

class InstanceRegistry(private val _koin: Koin) {

    private val instances = HashMap<Any?, Any?>()

    /**
     * Each stored value must be Releasable; any other type throws at the cast.
     */
    fun releaseAll() {
        for (any in instances.values) {
            (any as Releasable).release()
        }
    }
}
