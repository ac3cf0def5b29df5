/*
 * Holds one door-release record as an immutable GraphQL result: its id, optional timestamp and
 * image URL, license plate, release type and method, and the access point and device involved.
 * Nested data classes mirror nested selections.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Executable
import com.elnorel.gql.denizen.type.DoorReleaseMethodsEnum
import com.elnorel.gql.denizen.type.DoorReleaseTypesEnum

@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName",
    "RemoveExplicitTypeArguments", "NestedLambdaShadowedImplicitParameter", "PropertyName",
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "RemoveRedundantQualifierName",
    "UNUSED_PARAMETER", "unused", "DEPRECATION")
public data class TenantDoorReleaseFragment(
    public val id: String,
    public val createdAt: Any?,
    public val imageUrl: String?,
    public val licensePlate: LicensePlate?,
    public val type: DoorReleaseTypesEnum?,
    public val method: DoorReleaseMethodsEnum?,
    public val accessPoint: AccessPoint?,
    public val device: Device?,
) : Executable.Data {
    /**
     * A plate that is present always carries an issuer, whose id, name and country are all
     * non-null.
     */
    public data class LicensePlate(
        public val id: String,
        public val number: String,
        public val issuer: Issuer,
    ) {
    }

    public data class Issuer(
        public val id: String,
        public val name: String,
        public val country: String,
    ) {
    }

    /**
     * __typename is kept beside the fragment data so callers can tell the concrete GraphQL type.
     */
    public data class AccessPoint(
        public val __typename: String,
        public val accessPointNameFragment: AccessPointNameFragment,
    ) {
    }

    /**
     * Unlike AccessPoint, the fragment here may be null, so a device can arrive with only its
     * __typename.
     */
    public data class Device(
        public val __typename: String,
        public val deviceFragment: DeviceFragment?,
    ) {
    }
}
