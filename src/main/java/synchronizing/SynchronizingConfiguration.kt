package synchronizing

/**
 * What the device kit's synchronizing service is configured with: the cloud proxier and the store
 * of the synchronized indexes, as the preset builds them.
 */
interface SynchronizingConfiguration
