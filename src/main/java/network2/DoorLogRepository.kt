package network2

import com.elnorel.elnorel.utils.network.ConnectionType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The device's network state (NetworkMonitorImpl): whether it is connected, as a flow that holds
 * the current value, and over which transport. The lower group gives the flow under the names
 * that the screens use.
 */
interface DoorLogRepository {
    fun getConnectionFlow(): StateFlow<Boolean>
    fun getCurrentConnectionType(): ConnectionType

    fun connectivity(): Flow<Boolean> = getConnectionFlow()
    fun networkConnectivity(): Flow<Boolean> = getConnectionFlow()
    val networkConnectivity: Flow<Boolean> get() = getConnectionFlow()
    fun connectionState(): Flow<Boolean> = getConnectionFlow()
}
