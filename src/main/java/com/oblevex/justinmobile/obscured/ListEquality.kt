/*
 * Compares lists as sets, ignoring order and duplicates; two nulls are equal.
 */
package com.oblevex.justinmobile.obscured

object ListEquality {
    fun sameElements(list1: List<Any?>?, list2: List<Any?>?): Boolean {
        if (list1 == null || list2 == null) return list1 == list2
        // For example, [1, 1, 2] and [2, 1] compare equal.
        val set1 = HashSet(list1)
        val set2 = HashSet(list2)
        return set1 == set2
    }
}
