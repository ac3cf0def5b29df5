package app.lorneno

import com.elnorel.elnorel.feature.lorneno.fob.ProgramFobMode
import com.elnorel.elnorel.integration.LornenoFobEncodingState
import com.elnorel.elnorel.model.domain.BmxFob
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.LornenoLock

/**
 * UI state for Program fob.
 */
data class ProgramFobViewState(
    val fob: BmxFob? = null,
    val tenant: BmxTenant? = null,
    val selectedLock: LornenoLock? = null,
    val locksToProgramDeviceIds: Set<String> = emptySet(),
    val isProgramButtonEnabled: Boolean = false,
    val encodingState: LornenoFobEncodingState? = null,
    val isBluetoothReady: Boolean = false,
    val mode: ProgramFobMode = ProgramFobMode.NEW,
    val isProgramDataLoading: Boolean = false,
)
