/*
 * Implements CommandBuilder by delegating each command to the AuthCommands singleton and returning
 * the bytes it builds. The commands cover a certificate request, challenge request and challenge
 * reply, signature sending, and the authenticated notice.
 */
package app.keys;

import ble.auth.AuthCommands;
import ble.auth.CommandBuilder;

public final class KeyBytesProvider implements CommandBuilder {
  @Override
  public final byte[] sendSignature(String certSerial) {
    return AuthCommands.INSTANCE.buildSendSignature(certSerial);
  }

  @Override
  public final byte[] sendChallenge(String challenge3) {
    return AuthCommands.INSTANCE.buildSendChallenge(challenge3);
  }

  @Override
  public final byte[] requestCert() {
    return AuthCommands.INSTANCE.buildRequestCert();
  }

  @Override
  public final byte[] lockAuthenticated() {
    return AuthCommands.INSTANCE.buildLockAuthenticated();
  }

  @Override
  public final byte[] requestChallenge() {
    return AuthCommands.INSTANCE.buildRequestChallenge();
  }
}
