package cloud.elmenia

/**
 * The device kit's cloud module for adding and securing a lock, as the GraphQL interface builder
 * hands it on; its calls are [CloudService]'s.
 */
interface AddLockCloudModule
