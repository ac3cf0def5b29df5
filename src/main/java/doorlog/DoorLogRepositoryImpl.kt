package doorlog

/** The network monitor under the name that the Koin module gives it. */
typealias DoorLogRepositoryImpl = com.elnorel.elnorel.utils.network.NetworkMonitorImpl
