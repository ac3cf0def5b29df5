package network

/** The network monitor under the name that these classes give it. */
typealias NetworkMonitor = network2.DoorLogRepository
