/*
 * Lists the Unite event subtypes and gives each a parent UniteEventLogType and an event-code
 * string. The two properties are computed in when blocks on each read and store nothing. Every
 * subtype has a parent, but not every subtype has a code.
 */
package com.assaabloy.smartdevicekit.shared.entities.locks.core.eventlog

/**
 * Unite event subtype. Lists all existing event subtypes.
 */
enum class UniteEventLogSubType {
    ManuallyNotFullyLocked, ManuallyLocked, ManuallyUnlocked,
    ActiveEgressLocked, ActiveEgressUnlocked,
    ActiveBleLocked, ActiveBleUnlocked,
    ActiveNFCLocked, ActiveNFCUnlocked,

    LowBatteryAlarmAlert, VeryLowBatteryAlarmAlert, TooLowBatteryAlarmAlert, NewBatteryAlert,
    DoorTamperAlert,
    InvalidNFCAccessCode, AttemptedNFCAccess,

    UnexpectedEvent,
    ;

    /**
     * This when has no else branch, so adding a constant without giving it a parent type fails to
     * compile.
     */
    val parentType: UniteEventLogType
        get() = when (this) {
            ManuallyNotFullyLocked, ManuallyLocked, ManuallyUnlocked,
            -> UniteEventLogType.PassiveLockStatusEvent

            ActiveEgressLocked, ActiveEgressUnlocked,
            ActiveBleLocked, ActiveBleUnlocked,
            ActiveNFCLocked, ActiveNFCUnlocked,
            -> UniteEventLogType.ActiveLockStatusEvent

            LowBatteryAlarmAlert, VeryLowBatteryAlarmAlert, TooLowBatteryAlarmAlert,
            NewBatteryAlert, DoorTamperAlert,
            InvalidNFCAccessCode, AttemptedNFCAccess,
            -> UniteEventLogType.AlertEvent

            UnexpectedEvent -> UniteEventLogType.UnExpectedType
        }

    /**
     * The else branch covers ManuallyNotFullyLocked and UnexpectedEvent and returns an empty
     * string for them. It also catches any new constant silently. ManuallyLocked and
     * ActiveEgressLocked share "0x01", and the two unlock subtypes share "0x02", so a code does
     * not map back to a single subtype.
     */
    val toEventsString: String
        get() = when (this) {
            ManuallyLocked, ActiveEgressLocked -> "0x01"
            ManuallyUnlocked, ActiveEgressUnlocked -> "0x02"
            ActiveBleLocked -> "0x51"
            ActiveBleUnlocked -> "0x52"
            ActiveNFCLocked -> "0xE1"
            ActiveNFCUnlocked -> "0xE2"

            LowBatteryAlarmAlert -> "0x07"
            VeryLowBatteryAlarmAlert -> "0x08"
            TooLowBatteryAlarmAlert -> "0x09"
            NewBatteryAlert -> "0x0A"

            DoorTamperAlert -> "0x17"

            InvalidNFCAccessCode -> "0x1C"
            AttemptedNFCAccess -> "0x1D"

            else -> ""
        }
}
