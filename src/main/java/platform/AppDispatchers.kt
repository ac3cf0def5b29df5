package platform

import org.koin.mp.KoinPlatformTools
import kotlin.reflect.KClass

/**
 * Koin's platform tools (koin-core's KoinPlatformTools) under the names that the type-label cache
 * and the single-instance definition call.
 */
object AppDispatchers {
    fun <K, V> createMap(): MutableMap<K, V> = KoinPlatformTools.safeHashMap()

    fun computeLabel(type: KClass<*>): String = KoinPlatformTools.getClassName(type)

    fun <R> withLock(lock: Any, block: () -> R): R = KoinPlatformTools.synchronized(lock, block)
}
