/*
 * Names stored entries. Each of eight data tables (SDK config, registration, file, BLE config,
 * device info, certificates, LC messages and processed LC messages) has an IV, a key, a key
 * version, a data version, a magic word and a table secret. Beside these are seven certificate
 * slots, registration flags, identifiers for the device and app, and device-info fields such as
 * phone model, OS, push type and token, and security category.
 */
package com.telmerex.mobile.sdk.storage;

public enum StoredDataKey {
    /**
     * The constants are grouped by role, and every group lists the eight tables in the same order.
     * Inserting a constant shifts the ordinal() and values() index of every constant after it.
     */
    kSdkConfigDataIv,
    kRegistrationDataIv,
    kFileDataIv,
    kBleConfigDataIv,
    kDeviceInfoDataIv,
    kCertDataIv,
    kLcMessageDataIv,
    kProcessedLcMessageDataIv,

    kSdkConfigDataKey,
    kRegistrationDataKey,
    kFileDataKey,
    kBleConfigDataKey,
    kDeviceInfoDataKey,
    kCertDataKey,
    kLcMessageDataKey,
    kProcessedLcMessageDataKey,

    kSdkConfigDataKeyVersion,
    kRegistrationDataKeyVersion,
    kFileDataKeyVersion,
    kBleConfigDataKeyVersion,
    kDeviceInfoDataKeyVersion,
    kCertDataKeyVersion,
    kLcMessageDataKeyVersion,
    kProcessedLcMessageDataKeyVersion,

    kSdkConfigDataVersion,
    kRegistrationDataVersion,
    kFileDataVersion,
    kBleConfigDataVersion,
    kDeviceInfoDataVersion,
    kCertDataVersion,
    kLcMessageDataVersion,
    kProcessedLcMessageDataVersion,

    kSdkConfigDataMagicWord,
    kRegistrationDataMagicWord,
    kFileDataMagicWord,
    kBleConfigDataMagicWord,
    kDeviceInfoDataMagicWord,
    kCertDataMagicWord,
    kLcMessageDataMagicWord,
    kProcessedLcMessageDataMagicWord,

    /**
     * Seven certificate slots, numbered 1 to 7.
     */
    kCertSlot1,
    kCertSlot2,
    kCertSlot3,
    kCertSlot4,
    kCertSlot5,
    kCertSlot6,
    kCertSlot7,

    kIsRegistered,
    kBleRegistered,
    kHceRegistered,
    kMobileInstanceId,
    kMobileAppId,
    kDeviceId,
    kMetadataVersion,
    kBleRole,

    kRSSI,
    kBlePowerLevel,
    kPhoneVendor,
    kPhoneModel,
    kOsVersion,
    kSdkVersion,
    kPushType,
    kPushToken,
    kBleSupported,
    kHceSupported,
    kOsType,
    kDeviceInfoSecurityCategory,
    kCurrentSecurityCategory,

    /**
     * The table secrets follow the same eight-table order as the IV group above.
     */
    kSdkConfigDataTableSecret,
    kRegistrationDataTableSecret,
    kFileDataTableSecret,
    kBleConfigDataTableSecret,
    kDeviceInfoDataTableSecret,
    kCertDataTableSecret,
    kLcMessageDataTableSecret,
    kProcessedLcMessageDataTableSecret
    ;
}
