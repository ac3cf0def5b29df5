package deviceprovider

import app.lock.device.LockShareHolder
import kotlinx.coroutines.flow.Flow
import lock2.Lock2ShareHolder

/** The kit's locks, looked up by id or observed (with whether each is in range). */
interface DeviceProvider {
    fun getLock(id: String): LockShareHolder?

    fun getLocksFlow(): Flow<List<LockShareHolder>>

    fun getInRangeLocksFlow(): Flow<List<Pair<Lock2ShareHolder, Boolean>>>
}
