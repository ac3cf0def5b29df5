package app.keys;

import ble.auth.AuthCommands;
import ble.auth.CommandBuilder;

/**
 * Forwards every command to AuthCommands without keeping state, so its bytes match AuthCommands
 * exactly.
 */
public final class KeyBytesProvider implements CommandBuilder {
  @Override
  public final byte[] sendSignature(String certSerial) {
    return AuthCommands.sendSignature(certSerial);
  }

  @Override
  public final byte[] sendChallenge(String challenge3) {
    return AuthCommands.sendChallenge(challenge3);
  }

  @Override
  public final byte[] requestCert() {
    return AuthCommands.requestCert();
  }

  @Override
  public final byte[] lockAuthenticated() {
    return AuthCommands.lockAuthenticated();
  }

  @Override
  public final byte[] requestChallenge() {
    return AuthCommands.requestChallenge();
  }
}
