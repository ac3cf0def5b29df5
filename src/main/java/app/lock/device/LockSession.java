package app.lock.device;

import app.notification.AdvertisingData;

import flow.core.FlowCollector;

import operation.OperationFactory;

/**
 * Combines share identity and operation creation with a connection and advertising storage.
 */
public interface LockSession extends LockShareHolder, OperationFactory {

    FlowCollector getConnection();

    AdvertisingData getStorage();
}
