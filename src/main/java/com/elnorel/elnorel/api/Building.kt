/*
 * Models a building as a JSON:API resource of type "buildings" that the moshi-jsonapi library
 * reads and writes. Each flag or label is bound to a snake_case JSON key through @field:Json. The
 * address and elevator are relationship references, not embedded objects. The getters turn them
 * into resources by looking them up in the document context the building was parsed with. Equality
 * and hashing combine the base Resource comparison, the scalar fields and the resolved address, so
 * comparing buildings assumes that context is available.
 */
package com.elnorel.elnorel.api

import com.elnorel.elnorel.model.dto.MobileAppIntegrations
import com.squareup.moshi.Json
import moe.banana.jsonapi2.HasOne
import moe.banana.jsonapi2.JsonApi
import moe.banana.jsonapi2.Resource

/**
 * Binds this class to the "buildings" resource type, so documents with that type are turned into
 * Building instances.
 */
@JsonApi(type = "buildings")
/**
 * Model for a Building
 */
class Building(
    var name: String? = null,

    @field:Json(name = "door_release_pin")
    var isDoorPINEnabled: Boolean = false,

    @field:Json(name = "xmpp_address")
    var xmppAddress: String? = null,

    @field:Json(name = "building_contact_phone_number")
    var buildingContactPhoneNumber: String? = null,

    @field:Json(name = "building_contact_label")
    var buildingContactLabel: String? = null,

    @field:Json(name = "mobile_logo_picture")
    var images: Images? = null,

    @field:Json(name = "qr_key_enabled")
    var isVKEnabled: Boolean = false,

    @field:Json(name = "nfc_enabled")
    var isNfcEnabled: Boolean = false,

    @field:Json(name = "bluetooth_enabled")
    var isBluetoothEnabled: Boolean = false,

    @field:Json(name = "open_door_button_enabled")
    var isDoorButtonEnabled: Boolean = true,

    @field:Json(name = "call_elevator_enabled")
    var isElevatorEnabled: Boolean = false,

    @field:Json(name = "uses_new_pin_flow")
    var newPinFlow: Boolean = false,

    @field:Json(name = "enabled_mobile_app_integrations")
    var enabledIntegrations: List<MobileAppIntegrations> = ArrayList<MobileAppIntegrations>(),

    @field:Json(name = "delivery_pass_enabled")
    var deliveryPass: Boolean = false,

    @field:Json(name = "tenant_privacy_consent_form_enabled")
    var tenantPrivacyConsentFormEnabled: Boolean = false,

    @field:Json(name = "amenity_space_reservations_enabled")
    var isAmenitiesEnabled: Boolean = false,

    @field:Json(name = "time_zone")
    var timeZone: String = "",

    @field:Json(name = "amenity_space_reservations_fee_strategy")
    var amenitySpaceReservationFeeStrategy: AmenitySpaceReservationFeeStrategy = AmenitySpaceReservationFeeStrategy.HIDE_FEES
) : Resource() {

    // The HasOne holds only a pointer to the related resource. It is null when the document
    // carries no such relationship.
    private var address: HasOne<Address>? = null
    private var elevator: HasOne<Elevators>? = null

    // Resolves the reference against the document this building came from. It gives null when the
    // relationship is absent, and otherwise returns whatever the HasOne lookup yields for the
    // included address.
    fun getAddress(): Address? {
        return address?.get(context)
    }

    // Resolves the elevator the same way getAddress does, against the same context.
    fun getElevator(): Elevators? {
        return elevator?.get(context)
    }

    // Runs the base Resource check before any field comparison, so buildings the base class treats
    // as different never reach the field checks. Fields left out here, such as timeZone,
    // isAmenitiesEnabled and the elevator relationship, have no effect on equality.
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Building) return false
        if (!super.equals(o)) return false
        val building = o
        if (if (name != null) name != building.name else building.name != null) return false
        if (if (isDoorPINEnabled != null) isDoorPINEnabled != building.isDoorPINEnabled else building.isDoorPINEnabled != null) return false
        if (if (xmppAddress != null) xmppAddress != building.xmppAddress else building.xmppAddress != null) return false
        if (if (buildingContactPhoneNumber != null) buildingContactPhoneNumber != building.buildingContactPhoneNumber else building.buildingContactPhoneNumber != null) return false
        if (if (buildingContactLabel != null) buildingContactLabel != building.buildingContactLabel else building.buildingContactLabel != null) return false
        if (if (images != null) images != building.images else building.images != null) return false
        if (if (isVKEnabled != null) isVKEnabled != building.isVKEnabled else building.isVKEnabled != null) return false
        if (if (isNfcEnabled != null) isNfcEnabled != building.isNfcEnabled else building.isNfcEnabled != null) return false
        if (if (isBluetoothEnabled != null) isBluetoothEnabled != building.isBluetoothEnabled else building.isBluetoothEnabled != null) return false
        if (if (!newPinFlow) newPinFlow != building.newPinFlow else !building.newPinFlow) return false
        if (if (isDoorButtonEnabled != null) isDoorButtonEnabled != building.isDoorButtonEnabled else building.isDoorButtonEnabled != null) return false
        if (newPinFlow != building.newPinFlow) return false
        if (if (isElevatorEnabled != null) isElevatorEnabled != building.isElevatorEnabled else building.isElevatorEnabled != null) return false
        if (if (enabledIntegrations != null) enabledIntegrations != building.enabledIntegrations else building.enabledIntegrations != null) return false
        if (deliveryPass != building.deliveryPass) return false
        if (tenantPrivacyConsentFormEnabled != building.tenantPrivacyConsentFormEnabled) return false
        // Enum constants are single instances, so comparing by identity gives the same answer as
        // comparing by value.
        if (amenitySpaceReservationFeeStrategy !== building.amenitySpaceReservationFeeStrategy) return false
        // Compares the resolved Address objects rather than the HasOne references, so each side's
        // relationship is looked up in its own document context.
        return getAddress() == building.getAddress()
    }

    // Starts from the base Resource hash and folds in each field with the usual multiply-by-31
    // step. Every field used here is also checked by equals, so equal buildings produce equal
    // hashes.
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (if (name != null) name.hashCode() else 0)
        result = 31 * result + if (isDoorPINEnabled != null) isDoorPINEnabled.hashCode() else 0
        result = 31 * result + if (xmppAddress != null) xmppAddress.hashCode() else 0
        result = 31 * result + if (buildingContactPhoneNumber != null) buildingContactPhoneNumber.hashCode() else 0
        result = 31 * result + if (buildingContactLabel != null) buildingContactLabel.hashCode() else 0
        result = 31 * result + if (images != null) images.hashCode() else 0
        result = 31 * result + if (isVKEnabled != null) isVKEnabled.hashCode() else 0
        result = 31 * result + if (isNfcEnabled != null) isNfcEnabled.hashCode() else 0
        result = 31 * result + newPinFlow.hashCode()
        result = 31 * result + if (isBluetoothEnabled != null) isBluetoothEnabled.hashCode() else 0
        result = 31 * result + if (isDoorButtonEnabled != null) isDoorButtonEnabled.hashCode() else 0
        result = 31 * result + deliveryPass.hashCode()
        result = 31 * result + tenantPrivacyConsentFormEnabled.hashCode()
        result = 31 * result + enabledIntegrations.hashCode()
        // Hashes the resolved Address, as equals compares it.
        result = 31 * result + (getAddress()?.hashCode() ?: 0)
        result = 31 * result + amenitySpaceReservationFeeStrategy.hashCode()
        return result
    }

    // Prints the raw address reference, not the resolved Address, so no context lookup happens
    // while logging.
    override fun toString(): String {
        return "Building(" +
            "name=" + name +
            ", isDoorPINEnabled=" + isDoorPINEnabled +
            ", xmppAddress=" + xmppAddress +
            ", buildingContactPhoneNumber=" + buildingContactPhoneNumber +
            ", buildingContactLabel=" + buildingContactLabel +
            ", images=" + images +
            ", isVKEnabled=" + isVKEnabled +
            ", isNfcEnabled=" + isNfcEnabled +
            ", isBluetoothEnabled=" + isBluetoothEnabled +
            ", address=" + address +
            ", isDoorButtonEnabled=" + isDoorButtonEnabled +
            ", newPinFlow =" + newPinFlow +
            ", enabledIntegrations=" + enabledIntegrations +
            ", deliveryPass=" + deliveryPass +
            ", tenantPrivacyConsentFormEnabled=" + tenantPrivacyConsentFormEnabled +
            ", amenitySpaceReservationFeeStrategy=" + amenitySpaceReservationFeeStrategy +
            ")"
    }

    // Each constant supplies its own snake_case wire string through getQueryString.
    enum class AmenitySpaceReservationFeeStrategy {
        HIDE_FEES {
            override fun getQueryString(): String {
                return "hide_fees"
            }
        },

        DISPLAY_FEES {
            override fun getQueryString(): String {
                return "display_fees"
            }
        },

        RECORD_PAYMENTS {
            override fun getQueryString(): String {
                return "record_payments"
            }
        };

        abstract fun getQueryString(): String

        /**
         * Maps a wire string back to a constant by exact, case-sensitive match. For example,
         * "display_fees" gives DISPLAY_FEES. Any other input, including "Display_Fees" or an empty
         * string, falls back to HIDE_FEES. Because this is an instance method, it has to be called
         * on some constant, and the receiver does not affect the result.
         */
        fun getEnumValue(input: String): AmenitySpaceReservationFeeStrategy {
            return if (input == "display_fees") {
                DISPLAY_FEES
            } else if (input == "record_payments") {
                RECORD_PAYMENTS
            } else {
                HIDE_FEES
            }
        }

    }
}
