/*
 * Enumerates the lock setup steps and outcomes that can be reported, each paired with the exact
 * string sent as the event name. LockSetupKibanaMetrics.logMetrics reads only the event field, so
 * the string, not the constant name, is what reaches the log, and changing a string changes what
 * is recorded for that step.
 */
package com.tallevo.metrics.featuresMetrics

/**
 * Lock Setup Events
 * Events that are logged to Kibana.
 */
enum class LockSetupEventType(val event : String) {
    /**
     * Each event string should stay distinct, since the record built from it carries only the
     * string and two constants sharing one could not be told apart there.
     */
    SHOW_BEGIN_PROVISIONING("SDKLockSetupStepShowBeginProvisioning"),
    SHOW_WAITING_AND_IDENTIFY_LOCK("SDKLockSetupStepShowWaitingAndIdentifyLock"),
    SHOW_SELECT_HOUSE_AND_NAME_DEVICE("SDKLockSetupStepShowSelectHouseAndNameDevice"),
    SHOW_WAITING_AND_REGISTER_DEVICE("SDKLockSetupStepShowWaitingAndRegisterDevice"),
    NO_LOCK_FOUND_DURING_BLE_SCAN("SDKNoLockFoundDuringBLEScan"),
    CONFIGURED_LOCK_FOUND_DURING_BLE_SCAN("SDKConfiguredLockFoundDuringBLEScan"),
    PERFORM_SOFT_FACTORY_RESET("SDKLockSetupStepPerformSoftFactoryReset"),
    /**
     * The string sent for this constant names the waiting-and-check-for-lock-OTA screen, so
     * queries for this value must match that text rather than the constant name.
     */
    FIRMWARE_UPDATE_STARTED("SDKLockSetupStepShowWaitingAndCheckForLockOTA"),
    CHECK_FIRMWARE_VERSION("SDKLockSetupStepCheckFirmwareVersion"),
    SHOW_WAITING_AND_BEGIN_LOCK_OTA("SDKLockSetupStepShowWaitingAndBeginLockOTA"),
    SHOW_LOCK_OTA_PROGRESS("SDKLockSetupStepShowLockOTAProgress"),
    SHOW_LOCK_OTA_COMPLETE("SDKLockSetupStepShowLockOTAComplete"),

    SHOW_UNITY_MODULE_REGISTRATION("SDKLockSetupStepShowUnityModuleRegistration"),
    UNITY_MODULE_REGISTRATION_WEBVIEW_GUIDE("SDKLockSetupStepUnityModuleRegistrationWebViewGuide"),
    UNITY_MODULE_REGISTRATION_SUCCESS("SDKLockSetupUnityModuleRegistrationSuccess"),
    UNITY_MODULE_REGISTRATION_FAILURE("SDKLockSetupUnityModuleRegistrationFailure"),

    SHOW_DOOR_SENSE_CALIBRATION("SDKLockSetupStepShowDoorSenseCalibration"),
    LOCK_CALIBRATION_RESULT("SDKLockSetupStepLockCalibrationResult"),

    INTEGRATED_WIFI_SETUP_SCREEN("SDKLockSetupStepIntegratedWifiSetupStarted"),
    WIFI_MODULE_SETUP_SCREEN("SDKLockSetupStepWifiSetupStarted"),
    /**
     * The string is sent exactly as written, including the lower-case "test", and matching on it
     * is case sensitive.
     */
    WIFI_TEST("SDKLockSetupWifitest"),
    WIFI_SETUP_SUCCESS("SDKLockSetupWifiSetupSuccess"),

    FINGERPRINT_SETUP_STEP("SDKLockSetupStepAddFingerprint"),
    FINGERPRINT_SETUP_SUCCESS("SDKLockSetupStepAddFingerprintSuccess"),
    FINGERPRINT_SETUP_CANCEL("SDKLockSetupStepAddFingerprintCancel"),

    SHOW_MASTER_CODE_SETUP("SDKLockSetupStepShowMasterCodeSetup"),
    MASTER_CODE_SETUP_WEB_VIEW_GUIDE("SDKLockSetupStepMasterCodeSetupWebViewGuide"),
    MASTER_CODE_SETUP_SUCCESS("SDKLockSetupMasterCodeSetupSuccess"),
    HAS_MASTER_CODE_FAILURE("SDKLockSetupMasterCodeHasMasterCodeFailure"),
    SET_MASTER_CODE_FAILURE("SDKLockSetupMasterCodeSetMasterCodeFailure"),

    SHOW_HANDING_LOCK_SETUP("SDKLockSetupStepShowHandingLockSetup"),
    HANDING_LOCK_SETUP_WEB_VIEW_GUIDE("SDKLockSetupStepHandingLockSetupWebViewGuide"),
    HANDING_LOCK_SETUP_SUCCESS("SDKLockSetupHandingLockSetupSuccess"),
    HANDING_LOCK_SETUP_FAILURE("SDKLockSetupHandingLockSetupFailure"),
    HANDING_BLUETOOTH_FAILURE("SDKLockSetupHandingBluetoothFailure"),
    SHOW_SETUP_SUCCESS("SDKLockSetupStepShowSetupSuccess"),

    /**
     * Unlike every other value in this enum, this string has no SDK prefix, so a filter on that
     * prefix will not match it.
     */
    UNDEFINED("LockSetupStepUndefined"),

}
