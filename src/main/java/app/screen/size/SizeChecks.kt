@file:JvmName("SizeChecks")

package app.screen.size

/**
 * Returns true when [size] equals [Size2.UNDEFINED].
 */
fun isUnset(size: Size2): Boolean = size == Size2.UNDEFINED
