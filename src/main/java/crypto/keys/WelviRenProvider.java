package crypto.keys;

import async.Callback;

/**
 * Takes a device id and a callback. The result comes back untyped.
 */
public interface WelviRenProvider {
  Object getWelviRenForDevice_gIAlu_s(String deviceId, Callback callback);
}
