/*
 * Maps a JSON:API "buildings" resource onto a mutable object, with Moshi field annotations binding
 * snake_case payload keys to feature flags, contact details, a logo image set, enabled
 * integrations and a fee strategy. The address and elevator relationships are kept as HasOne links
 * and are resolved only when requested, against the context inherited from Resource. Equality
 * first requires the Resource base class to match, then compares field values and the resolved
 * Address, and the hash mixes in the same resolved Address. The nested enum converts between
 * fee-strategy constants and their wire strings in both directions.
 */
package com.elnorel.elnorel.model.dto

import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

/**
 * Represents a building.
 */
@JsonApi(type = "buildings")
class Building(
    var name: String? = null,
    @field:Json(name = "door_release_pin") var isDoorPINEnabled: Boolean = false,
    @field:Json(name = "xmpp_address") var xmppAddress: String? = null,
    @field:Json(name = "building_contact_phone_number") var buildingContactPhoneNumber: String? = null,
    @field:Json(name = "building_contact_label") var buildingContactLabel: String? = null,
    @field:Json(name = "mobile_logo_picture") var images: Images? = null,
    @field:Json(name = "qr_key_enabled") var isVKEnabled: Boolean = false,
    @field:Json(name = "nfc_enabled") var isNfcEnabled: Boolean = false,
    @field:Json(name = "bluetooth_enabled") var isBluetoothEnabled: Boolean = false,
    @field:Json(name = "open_door_button_enabled") var isDoorButtonEnabled: Boolean = true,
    @field:Json(name = "call_elevator_enabled") var isElevatorEnabled: Boolean = false,
    @field:Json(name = "uses_new_pin_flow") var newPinFlow: Boolean = false,
    @field:Json(name = "enabled_mobile_app_integrations") var enabledIntegrations: List<MobileAppIntegrations> = arrayListOf(),
    @field:Json(name = "delivery_pass_enabled") var deliveryPass: Boolean = false,
    @field:Json(name = "tenant_privacy_consent_form_enabled") var tenantPrivacyConsentFormEnabled: Boolean = false,
    @field:Json(name = "amenity_space_reservations_enabled") var isAmenitiesEnabled: Boolean = false,
    @field:Json(name = "time_zone") var timeZone: String = "",
    @field:Json(name = "amenity_space_reservations_fee_strategy") var amenitySpaceReservationFeeStrategy: AmenitySpaceReservationFeeStrategy = AmenitySpaceReservationFeeStrategy.HIDE_FEES,
    ) : Resource() {

    // Raw relationship link as parsed; stays null when the payload carries no address
    // relationship, in which case getAddress returns null.
    private var address: HasOne<Address>? = null

    private var elevator: HasOne<Elevators>? = null

    // Looks the linked Address up in the inherited context on every call rather than caching it,
    // so the result reflects whatever that context holds at call time.
    fun getAddress(): Address? {
        return this.address?.get(context)
    }

    // Resolves the elevator link the same way as getAddress, returning null when no link was
    // parsed.
    fun getElevator(): Elevators? {
        return this.elevator?.get(context)
    }

    // Checks run cheapest-first: identity, then type, then the Resource base equality, so field
    // values are only compared between objects the base class already considers equal. The address
    // is compared as resolved Address objects, not as the raw links.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Building) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (isDoorPINEnabled != other.isDoorPINEnabled) {
            return false
        }
        if (xmppAddress != other.xmppAddress) {
            return false
        }
        if (buildingContactPhoneNumber != other.buildingContactPhoneNumber) {
            return false
        }
        if (buildingContactLabel != other.buildingContactLabel) {
            return false
        }
        if (images != other.images) {
            return false
        }
        if (isVKEnabled != other.isVKEnabled) {
            return false
        }
        if (isNfcEnabled != other.isNfcEnabled) {
            return false
        }
        if (isBluetoothEnabled != other.isBluetoothEnabled) {
            return false
        }
        if (newPinFlow != other.newPinFlow) {
            return false
        }
        if (isDoorButtonEnabled != other.isDoorButtonEnabled) {
            return false
        }
        if (newPinFlow != other.newPinFlow) {
            return false
        }
        if (isElevatorEnabled != other.isElevatorEnabled) {
            return false
        }
        if (enabledIntegrations != other.enabledIntegrations) {
            return false
        }
        if (deliveryPass != other.deliveryPass) {
            return false
        }
        if (tenantPrivacyConsentFormEnabled != other.tenantPrivacyConsentFormEnabled) {
            return false
        }
        if (amenitySpaceReservationFeeStrategy != other.amenitySpaceReservationFeeStrategy) {
            return false
        }
        return if (getAddress() != other.getAddress()) {
            false
        } else true
    }

    // Classic 31-multiplier chain seeded with the base Resource hash; each nullable field adds 0
    // when null, so a building whose name is null gets 31 * base + 0 after the first step.
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + isDoorPINEnabled.hashCode()
        result = 31 * result + (xmppAddress?.hashCode() ?: 0)
        result = 31 * result + (buildingContactPhoneNumber?.hashCode() ?: 0)
        result = 31 * result + (buildingContactLabel?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + isVKEnabled.hashCode()
        result = 31 * result + isNfcEnabled.hashCode()
        result = 31 * result + newPinFlow.hashCode()
        result = 31 * result + isBluetoothEnabled.hashCode()
        result = 31 * result + isDoorButtonEnabled.hashCode()
        result = 31 * result + deliveryPass.hashCode()
        result = 31 * result + tenantPrivacyConsentFormEnabled.hashCode()
        result = 31 * result + enabledIntegrations.hashCode()
        // Hashes the resolved Address, as equals compares it.
        result = 31 * result + (getAddress()?.hashCode() ?: 0)
        result = 31 * result + amenitySpaceReservationFeeStrategy.hashCode()
        return result
    }

    // The address entry prints the HasOne link object itself, not the resolved Address, so no
    // context lookup happens while building the string.
    override fun toString() = StringBuilder().apply {
        append("Building(name=$name, ")
        append("isDoorPINEnabled=$isDoorPINEnabled, ")
        append("xmppAddress=$xmppAddress, ")
        append("buildingContactPhoneNumber=$buildingContactPhoneNumber, ")
        append("buildingContactLabel=$buildingContactLabel, ")
        append("images=$images, ")
        append("isVKEnabled=$isVKEnabled, ")
        append("isNfcEnabled=$isNfcEnabled, ")
        append("isBluetoothEnabled=$isBluetoothEnabled, ")
        append("address=$address, ")
        append("isDoorButtonEnabled=$isDoorButtonEnabled, ")
        append("newPinFlow =$newPinFlow, ")
        append("enabledIntegrations=$enabledIntegrations, ")
        append("deliveryPass=$deliveryPass, ")
        append("tenantPrivacyConsentFormEnabled=$tenantPrivacyConsentFormEnabled, ")
        append("amenitySpaceReservationFeeStrategy=$amenitySpaceReservationFeeStrategy)")
    }.toString()

    // Each constant supplies its own wire text through the abstract queryString property.
    enum class AmenitySpaceReservationFeeStrategy() {

        HIDE_FEES() {
            override val queryString: String
                get() = "hide_fees"
        },
        DISPLAY_FEES() {
            override val queryString: String
                get() = "display_fees"

        },
        RECORD_PAYMENTS() {
            override val queryString: String
                get() = "record_payments"

        };

        // Lowercase snake_case text for the constant, identical to the strings getEnumValue
        // recognises, so converting a constant to text and back returns the same constant.
        abstract val queryString: String

        // Maps wire text back to a constant. The match is exact and case-sensitive, so
        // "HIDE_FEES", an empty string or any unknown value falls back to HIDE_FEES. The result
        // does not depend on which constant the call is made on.
        fun getEnumValue(input: String): AmenitySpaceReservationFeeStrategy {
            return when (input) {
                "hide_fees" -> HIDE_FEES
                "display_fees" -> DISPLAY_FEES
                "record_payments" -> RECORD_PAYMENTS
                else -> HIDE_FEES
            }
        }
    }
}
