package syncing

/**
 * Where the device kit keeps, per device, the general counter and the global index of the last
 * synchronization (`SynchronizingStoreImpl` keeps them per user and app client). Null: none stored.
 */
interface GlobalIndexStore {
    fun getGeneralCounter(deviceId: String): UInt?

    fun setGeneralCounter(deviceId: String, counter: UInt)

    fun setGlobalIndex(deviceId: String, globalIndex: UInt)

    fun getGlobalIndex(deviceId: String): UInt?
}
