package app.labels

import platform.AppDispatchers
import types.TypeKey

private val cache: MutableMap<TypeKey, String> = AppDispatchers.createMap()

fun TypeKey.getLabel(): String {
    // Computes and stores the label on the first lookup of a key.
    return cache[this] ?: saveLabel()
}

fun TypeKey.saveLabel(): String {
    val label = AppDispatchers.computeLabel(this)
    cache[this] = label
    return label
}

/** The labels above, for callers that name the cache. */
object LabelCache {
    fun getLabel(key: TypeKey): String = key.getLabel()

    fun labelSafe(key: TypeKey): String = key.getLabel()
}
