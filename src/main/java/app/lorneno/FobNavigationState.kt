package app.lorneno

import com.elnorel.elnorel.feature.lorneno.fob.ProgramFobMode
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.LornenoLock

/**
 * State of the fob flow, persisted through a [androidx.lifecycle.SavedStateHandle].
 */
data class FobNavigationState(
    val tenant: BmxTenant? = null,
    val fob: BmxFob? = null,
    val selectedLock: LornenoLock? = null,
    val programMode: ProgramFobMode = ProgramFobMode.NEW,
    val availableLocks: List<LornenoLock> = emptyList(),
    val locksToProgramDeviceIds: Set<String> = emptySet(),
)
