/*
 * Gathers key loading, certificate storage, session, key and device access into one type.
 */
package app.lock.device;

import crypto.keys.CertStore;
import crypto.keys.KeyHolder;
import crypto.keys.KeyLoader;

import hardware.DeviceHolder;

public interface LockDevice extends KeyLoader, CertStore, LockSession, KeyHolder, DeviceHolder {
}
