package logging2

import android.accounts.NetworkErrorException

/**
 * Reports to the backend that this device is active, so that calls reach it. Implemented by
 * DeviceManagerRepositoryImpl; the incoming-call screen reaches it as [run].
 */
interface CallMediaState {
    @Throws(NetworkErrorException::class)
    suspend fun reportDeviceIsActive()

    /** The incoming-call screen's name for [reportDeviceIsActive]. */
    @Throws(NetworkErrorException::class)
    suspend fun run() = reportDeviceIsActive()
}
