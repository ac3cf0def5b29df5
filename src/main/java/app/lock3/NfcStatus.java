/*
 * Single accessor for an NFCManualDeadboltState value.
 */
package app.lock3;

import com.assaabloy.smartdevicekit.shared.entities.locks.shares.systemstate.NFCManualDeadboltState;

public interface NfcStatus {
  NFCManualDeadboltState getNfcDeadboltState();
}
