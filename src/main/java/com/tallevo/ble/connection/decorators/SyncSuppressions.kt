/*
 * Immutable record of active sync suppressions and the union of their subjects, where a null entry
 * means suppress everything. Adding or removing a suppression returns a new instance, and contains
 * tells whether a subject is currently blocked.
 */
package com.tallevo.ble.connection.decorators

import androidx.collection.ArraySet
import com.tallevo.ble.connection.decorators.models.SyncSubject

internal open class SyncSuppressions private constructor(
    private val suppressions: List<SyncSuppression>,
    private val subjects: Set<SyncSubject?>,
) {
    /**
     * A null entry makes this true for every subject.
     */
    operator fun contains(subject: SyncSubject): Boolean = subject in subjects || null in subjects

    operator fun minus(suppression: SyncSuppression): SyncSuppressions {
        // List minus drops only the first equal entry, so a suppression added twice must be
        // removed twice.
        val list = suppressions - suppression

        return if (list.isEmpty()) {
            NONE
        } else {
            // Subjects are rebuilt from the remaining suppressions instead of subtracted, because
            // another suppression may still cover the same subject.
            val set = ArraySet<SyncSubject?>()
            for (s in list) {
                set += s.subjects ?: setOf(null)
            }
            SyncSuppressions(suppressions = list, subjects = set)
        }
    }

    operator fun plus(suppression: SyncSuppression): SyncSuppressions {
        val set = suppression.subjects

        return SyncSuppressions(
            suppressions = suppressions + suppression,
            subjects =
                if (set == null) {
                    // Suppress everything if there aren't any subjects provided
                    subjects + null
                } else {
                    subjects + set
                },
        )
    }

    override fun toString(): String {
        val tags = suppressions.joinToString { it.tag }

        return "SyncSuppressions(" +
            "count=${suppressions.size}, " +
            "subjects=$subjects, " +
            "tags=$tags" +
            ")"
    }

    /**
     * Empty instance that every removal collapses to once no suppressions remain.
     */
    object NONE : SyncSuppressions(suppressions = emptyList(), subjects = emptySet()) {
        override fun toString(): String = "NONE"
    }
}
