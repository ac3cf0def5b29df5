/*
 * Keeps lock-details screen state, filling it once at construction from the given smart lock by
 * dispatching through the base reducer. The reducer copies only name and battery, keeping the
 * other state fields.
 */
package lorneno.lockdetails

import com.elnorel.elnorel.core.BaseViewModel
import com.elnorel.elnorel.model.domain.BmxSmartLock

class LockDetailsViewModel(
    private val smartLock: BmxSmartLock,
) : BaseViewModel<LornenoLockDetailsViewState, LockDetailsEvent>(LornenoLockDetailsViewState()) {

    companion object {}

    init {
        // A null battery level becomes -1, which equals the state's default.
        stateReducer.dispatch(LockDetailsEvent.SetLockInfo(smartLock.name, smartLock.batteryLevel ?: -1))
    }

    override fun reducer(state: LornenoLockDetailsViewState, action: LockDetailsEvent): LornenoLockDetailsViewState = when (action) {
        // Loading flag and message are left as they are
        is LockDetailsEvent.SetLockInfo -> state.copy(
            lockName = action.lockName,
            batteryLevel = action.batteryLevel
        )
    }
}
