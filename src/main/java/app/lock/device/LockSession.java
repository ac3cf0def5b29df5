/*
 * Adds a connection flow and an advertising-data storage getter to share access and operation
 * creation.
 */
package app.lock.device;

import app.notification.AdvertisingData;

import kotlinx.coroutines.flow.Flow;

import operation.OperationFactory;

public interface LockSession extends LockShareHolder, OperationFactory {

    Flow<?> getConnection();

    AdvertisingData getStorage();
}
