package network2

/** The network monitor under the name that these classes give it. */
typealias NetworkMonitor = DoorLogRepository
