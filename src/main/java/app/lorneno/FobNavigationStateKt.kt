/*
 * Copies a FobNavigationState field by field into and out of a SavedStateHandle under fixed keys.
 * The public load and save functions delegate to the private read and write helpers, which must
 * use the same keys.
 */
package app.lorneno

import androidx.lifecycle.SavedStateHandle
import com.elnorel.elnorel.feature.lorneno.fob.ProgramFobMode
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.LornenoLock

fun loadFobNavigationState(handle: SavedStateHandle): FobNavigationState =
    handle.readFobNavigationState()

fun SavedStateHandle.saveFobNavigationState(state: FobNavigationState) {
    writeFobNavigationState(state)
}

/**
 * Missing keys read back as null. A mode name that is absent or matches no ProgramFobMode entry
 * falls back to NEW.
 */
private fun SavedStateHandle.readFobNavigationState(): FobNavigationState =
    FobNavigationState(
        tenant = get<BmxTenant>("fob_nav_tenant"),
        fob = get<BmxFob>("fob_nav_fob"),
        selectedLock = get<LornenoLock>("fob_nav_selected_lock"),
        programMode = get<String>("fob_nav_program_mode")
            ?.let { name -> ProgramFobMode.entries.find { it.name == name } }
            ?: ProgramFobMode.NEW,
        locksToProgramDeviceIds = get<ArrayList<String>>("fob_nav_locks_to_program")
            ?.toSet()
            .orEmpty(),
    )

/**
 * availableLocks is never written, so a reloaded state always has it empty. The mode is stored by
 * name, and the lock ids are stored as an ArrayList.
 */
private fun SavedStateHandle.writeFobNavigationState(state: FobNavigationState) {
    set("fob_nav_tenant", state.tenant)
    set("fob_nav_fob", state.fob)
    set("fob_nav_selected_lock", state.selectedLock)
    set("fob_nav_program_mode", state.programMode.name)
    set(
        "fob_nav_locks_to_program",
        ArrayList(state.locksToProgramDeviceIds),
    )
}
