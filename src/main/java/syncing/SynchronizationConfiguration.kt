package syncing

/** The synchronizing service's configuration under the name that the service and its synchronizers give it. */
typealias SynchronizationConfiguration = synchronizing.SynchronizingConfiguration
