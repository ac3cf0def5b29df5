package com.tallevo.provisioning

/**
 * Used as the failure payload of both scanner and manager results.
 */
enum class ProvisionScannerErrorCode {
    NO_DEVICES_FOUND, // the scan operation did not find any nearby devices
    DEVICE_ALREADY_PROVISIONED, // the device found is already provisioned
    DEVICE_PROVISIONED_TO_USER, // the device found is already provisioned to the user
    DEVICE_PROVISIONED_TO_OTHER_USER,
    SERVER_ERROR,
    ILLEGAL_PARAMETERS, // illegal parameters are passed to SDK
    ILLEGAL_SETUP_FLOW_TYPE,
}
