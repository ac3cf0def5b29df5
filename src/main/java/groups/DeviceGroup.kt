package groups

/** A named group of device ids that the lock key store keeps. */
enum class DeviceGroup {
    Paired,
    /** Unite locks whose access code the app has synced. */
    UNITE,
}
