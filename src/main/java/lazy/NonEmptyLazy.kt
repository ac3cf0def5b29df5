/*
 * Lazy value, computed through LazyBase, that never reports itself as empty.
 */
package lazy

import storage.StorageManager

class NonEmptyLazy(
    storageManager: StorageManager,
    compute: () -> Any?
) : LazyBase(storageManager, compute) {

    override fun isEmpty(): Boolean {
        return false
    }
}
