/*
 * Wraps a Key together with an optional click callback, and orders, compares and hashes by the
 * wrapped key alone.
 */
package keyview

import com.elnorel.elnorel.model.dto.Key

import widgets.AccessSchedule2

class KeyViewData(
        val key: Key,
        val onClickCallback: ((Key) -> Unit)?
) : Comparable<Key>, AccessSchedule2 {
        /**
         * Compares against a bare Key, not another KeyViewData, and delegates to Key's own
         * ordering.
         */
        override fun compareTo(other: Key): Int {
                return key.compareTo(other)
        }

        // Equality and hashing are delegated to the wrapped key
        override fun equals(other: Any?): Boolean {
                // The callback is ignored, so two wrappers with the same key but different
                // callbacks are equal.
                return other is KeyViewData && key == other.key
        }

        override fun hashCode(): Int {
                return key.hashCode()
        }

        override fun toString(): String {
                return "KeyViewData(key=$key, onClickCallback=$onClickCallback)"
        }
}
