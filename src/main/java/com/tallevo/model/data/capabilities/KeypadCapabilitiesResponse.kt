/*
 * Gson reads keypad capability JSON into this class by the name in each annotation; two keys,
 * supportsFWDowngrade and keypadDisabledAfterXAttempts, differ from their property names.
 */
package com.tallevo.model.data.capabilities

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON is left null, and pin lengths come
 * through unclamped, even when negative.
 */
data class KeypadCapabilitiesResponse(
    @SerializedName("supportsPinCodes")
    val supportsPinCodes: Boolean?,
    @SerializedName("supportsKeyTags")
    val supportsKeyTags: Boolean?,
    @SerializedName("supportsFingerprintCredential")
    val supportsFingerprintCredential: Boolean?,
    @SerializedName("pinLengthMin")
    val pinLengthMin: Int?,
    @SerializedName("pinLengthMax")
    val pinLengthMax: Int?,
    @SerializedName("usesSlots")
    val usesSlots: Boolean?,
    @SerializedName("isStandAlone")
    val isStandAlone: Boolean?,
    @SerializedName("settingsVersion")
    val settingsVersion: String?,
    @SerializedName("alexaModelName")
    val alexaModelName: String?,
    @SerializedName("supportsDoorbellButtonPush")
    val supportsDoorbellButtonPush: Boolean?,
    @SerializedName("otaVersion")
    val otaVersion: Int?,
    @SerializedName("supportsFWDowngrade")
    val supportsFirmwareDowngrade: Boolean?,
    @SerializedName("keypadDisabledAfterXAttempts")
    val attemptsAllowedUntilDisabled: Int?,
)
