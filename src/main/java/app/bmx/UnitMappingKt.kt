/*
 * Maps a unit fragment to BmxUnit and uses an empty label when none is given.
 */
package app.bmx

import app.fragment.UnitFragment
import com.elnorel.elnorel.model.domain.BmxUnit

fun UnitFragment.toBmxUnit(): BmxUnit {
    return BmxUnit(
            id = this.id,
            label = this.label ?: ""
    )
}
