/*
 * Names every Halo event subtype as a plain constant with no value or parent type attached. Most
 * names join a source, such as Manually, AutoLock, PassiveKeypad, ActiveBle, Wifi, Portal, Gateway
 * or Nfc, with an outcome: Locked, Unlocked, NotFullyLocked or Jammed. The rest name alerts,
 * network and pairing changes, door position events and UnexpectedEvent.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog

/**
 * Halo event subtype.
 * Lists all existing event subtypes.
 */
enum class HaloV2EventLogSubtype {
    /**
     * The constants declare no explicit codes, so each one's ordinal depends only on its place in
     * this list.
     */
    ManuallyNotFullyLocked, ManuallyLocked, ManuallyUnlocked, AutoLockNotFullyLocked, AutoLockLocked,
    PassiveKeypadNotFullyLocked, PassiveKeypadLocked, BiometricLocked, PassiveBleNotFullyLocked,
    PassiveBleLocked, PassiveBleUnlocked, ActiveManuallyLocked, ActiveManuallyUnlocked,
    UnknownSourceNotFullyLocked, UnknownSourceLocked, UnknownSourceUnlocked, UnknownSourceUnknown,
    ActiveKeypadNotFullyLocked, ActiveKeypadLocked, KeypadUnlocked, ActiveBleNotFullyLocked,
    ActiveBleLocked, ActiveBleUnlocked, WifiNotFullyLocked, WifiLocked, WifiUnlocked,
    PortalJammed, PortalLocked, PortalUnlocked, GatewayJammed, GatewayLocked,
    GatewayUnlocked, AlexaJammed, AlexaLocked, AlexaUnlocked, GoogleHomeJammed,
    GoogleHomeLocked, GoogleHomeUnlocked, HomeKitJammed, HomeKitLocked, HomeKitUnlocked,
    FederatedJammed, FederatedLocked, FederatedUnlocked, BiometricJammed,
    NfcLocked, NfcUnlocked, EgressLocked, EgressUnlocked, BiometricUnlocked,
    /**
     * From here on the constants name alerts and other events that are not lock outcomes.
     */
    InvalidPinCodeEntryX3Alert, AttemptedPinCodeEntryOutsideScheduleAlert,
    LowBatteryAlarmAlert, VeryLowBatteryAlarmAlert, TooLowBatteryAlarmAlert,
    KeypadTamperAlert, DoorTamperAlert, DeviceActivation,
    InvalidBiometricEntryX10Alert, AttemptedBiometricEntryOutsideScheduleAlert,
    LockNetworkReset, LockPairingAdded, LockPairingRemoved, ChangedWifiCredentials,
    UnexpectedEvent, DoorOpen, UnknowDoorPosition, DoorClose, DoorOpenForExtendedPeriod,
}
