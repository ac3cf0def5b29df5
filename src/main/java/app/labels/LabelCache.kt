/*
 * Memoizes a class-name label for each TypeKey in a Koin platform map. getLabel reads the cache
 * and, on a miss, computes and stores the label; both functions of the object delegate to it.
 */
package app.labels

import org.koin.mp.KoinPlatformTools
import types.TypeKey

private val cache: MutableMap<TypeKey, String> = KoinPlatformTools.safeHashMap()

fun TypeKey.getLabel(): String {
    return cache[this] ?: saveLabel()
}

fun TypeKey.saveLabel(): String {
    val label = KoinPlatformTools.getClassName(this)
    cache[this] = label
    return label
}

/** The labels above, for callers that name the cache. */
object LabelCache {
    fun getLabel(key: TypeKey): String = key.getLabel()

    fun labelSafe(key: TypeKey): String = key.getLabel()
}
