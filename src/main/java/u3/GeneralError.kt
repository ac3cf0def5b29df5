/*
 * Defines the general failures with codes from 3001 to 3012, reported under the type "General".
 * Each case is a data object, so its toString prints its own name. The companion exposes alias
 * properties for some cases and factory functions that wrap a case in a DKErrorV2. Most of these
 * factories are internal and pass an empty detail map. Only the two create overloads and
 * externalResource pass a third argument to DKErrorV2, and otherError passes its optional message
 * there.
 */
package u3

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import t3.ErrorDetails

sealed class GeneralError(
    override val code: Int,
    override val description: String,
    override val recovery: String
) : ErrorDetails {
    override val type: String = "General"

    /**
     * As a data object it gets a generated toString that returns its name, which is useful in
     * logs, and it compares equal only to itself.
     */
    data object UnexpectedError : GeneralError(
        code = 3002,
        description = "An unknown error occurred.",
        recovery = "Try the operation again. If the problem persists, restart the app or contact support for further assistance."
    )

    data object DeviceNotFound : GeneralError(
        code = 3004,
        description = "Device is not found",
        recovery = "Double check that the device is turned on and nearby."
    )

    data object Unauthenticated : GeneralError(
        code = 3006,
        description = "Indicates that the operation failed due to a missing or invalid authentication state.",
        recovery = "Prompt the user to log in again or refresh the authentication token."
    )

    data object AccessDenied: GeneralError(
        code = 3007,
        description = "Indicates that the operation failed due to the user's access code was updated.",
        recovery = "Re-sync the user'access code."
    )

    data object OtherError: GeneralError(
        code = 3008,
        description = "A catch-all case for other types of errors that don’t fall under a specific predefined category.",
        recovery = "Inspect the underlying error to determine the cause."
    )

    data object ExternalResourceError: GeneralError(
        code = 3009,
        description = "An issue comes from external resouce",
        recovery = "Detect an issue with the external resource. Look into user infor for more details."
    )

    data object DeviceIsUnpaired: GeneralError(
        code = 3010,
        description = "Device is not paired.",
        recovery = "The device is not paired, pair it again to continue."
    )

    data object AccessPendingListEmpty: GeneralError(
        code = 3012,
        description = "There is Nothing to Sync",
        recovery = "Please Check Pairing Status Again"
    )

    data object AccessCodeEmpty: GeneralError(
        code = 3011,
        description = "Access Code is Stale",
        recovery = "Run syncAccessCodeForAllLocksUseCase to purge and then pair again"
    )

    data object NOT_INITIALIZED: GeneralError(
        code = 3001,
        description = "The part of the device that the operation needs is not initialized.",
        recovery = "Connect to the device again so that it is built with all of its parts."
    )

    data object CLIENT_GENERAL: GeneralError(
        code = 3003,
        description = "The operation failed on the app's side.",
        recovery = "Inspect the message: it names the operation that failed."
    )

    companion object FACTORY {
        // The names that the kit's callers give a general error: the case to report (UNKNOWN: the
        // unexpected error, GENERIC: the other error) and its description.
        val UNKNOWN: GeneralError get() = UnexpectedError
        // Custom getters return the singleton on every read, so alias and object are identical,
        // e.g. GENERIC === OtherError holds.
        val GENERIC: GeneralError get() = OtherError
        // Public alias for AccessDenied, while the accessDenied factory below is internal.
        val AccessDeniedError: GeneralError get() = AccessDenied

        // The description is stored both in the map under "description" and as DKErrorV2's third
        // argument, so it is reachable either way.
        fun create(type: GeneralError, description: String): DKErrorV2 =
            DKErrorV2(type, mapOf("description" to description), description)

        // Defaults the case to OtherError, e.g. create("x") builds the same error as
        // create(OtherError, "x").
        fun create(description: String): DKErrorV2 = create(OtherError, description)

        internal fun accessDenied(): DKErrorV2 =
            DKErrorV2(
                AccessDenied,
                emptyMap()
            )

        internal fun staleAccessCode(): DKErrorV2 =
            DKErrorV2(
                AccessCodeEmpty,
                emptyMap()
            )

        internal fun emptyPendingList(): DKErrorV2 =
            DKErrorV2(
                AccessPendingListEmpty,
                emptyMap()
            )

        internal fun deviceUnpaired(): DKErrorV2 =
            DKErrorV2(
                DeviceIsUnpaired,
                emptyMap()
            )

        // The ID is interpolated into the detail, e.g. deviceNotFound("A1") gives "Device A1 not
        // found".
        internal fun deviceNotFound(deviceID: String): DKErrorV2 =
            DKErrorV2(
                DeviceNotFound,
                mapOf(
                    "description" to "Device $deviceID not found"
                )
            )

        // The caller's map becomes the details as is, with a fixed message, so any keys and null
        // values it holds pass through.
        internal fun externalResource(info: Map<String, Any?>): DKErrorV2  =
            DKErrorV2(
                ExternalResourceError,
                info,
                "External Resource error with data"
            )

        // Unlike create, the message is separate from the description and may be null.
        internal fun otherError(description: String, message: String? = null): DKErrorV2 =
            DKErrorV2(
                OtherError,
                mapOf("description" to description),
                message
            )

        internal fun unauthenticated(): DKErrorV2 =
            DKErrorV2(
                Unauthenticated,
                emptyMap()
            )


    }
}
