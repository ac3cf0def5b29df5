/*
 * Lists the building capabilities, each tied to the exact string code it is matched by, and maps a
 * code string back to its entry.
 */
package com.elnorel.elnorel.model.domain

enum class BmxBuildingCapability(val capability: String) {
    AmenityReservationEnabled("AMENITY_RESERVATIONS_ENABLED"),
    AppleAccessIntegrationEnabled("APPLE_ACCESS_INTEGRATION_ENABLED"),
    BleAccessEnabled("BLE_ACCESS_ENABLED"),
    BluetoothEnabled("BLUETOOTH_ENABLED"),
    CameraManagementEnabled("CAMERA_MANAGEMENT_ENABLED"),
    DeliveryPassEnabled("DELIVERY_PASS_ENABLED"),
    DoorPinEnabled("DOOR_PIN_ENABLED"),
    ElevatorEnabled("CALL_ELEVATOR_ENABLED"),
    HardCopyOnlyVirtualKeysEnabled("HARD_COPY_ONLY_VIRTUAL_KEYS_ENABLED"),
    KeyPadEnabled("KEYPAD_ENABLED"),
    LornenoIntegrationEnabled("LORNENO_INTEGRATION_ENABLED"),
    LicensePlateRecognitionEnabled("LICENSE_PLATE_RECOGNITION_ENABLED"),
    MaintenanceManagementEnabled("MAINTENANCE_MANAGEMENT_ENABLED"),
    SmartHomeManagementEnabled("SMART_HOME_MANAGEMENT_ENABLED"),
    TenantPrivacyConsentEnabled("TENANT_PRIVACY_CONSENT_FORM_ENABLED"),
    UserPhotoRequired("USER_PHOTO_REQUIRED"),
    VirtualKeys("VIRTUAL_KEYS"),
    VirtualKeysEnabled("VIRTUAL_KEYS_ENABLED"),
    VisitorsLogsEnabled("VISITOR_LOGS_ENABLED"),
    Unknown("UNKNOWN__")
    ;

    companion object {
        /**
         * Scans entries in declaration order and returns the first whose code equals search
         * exactly, so matching is case-sensitive. "CALL_ELEVATOR_ENABLED" gives ElevatorEnabled,
         * and an unmatched string gives null rather than Unknown, which leaves the fallback to the
         * caller.
         */
        fun fromCapability(search: String): BmxBuildingCapability? {
            return entries.firstOrNull { it.capability == search }
        }
    }
}
