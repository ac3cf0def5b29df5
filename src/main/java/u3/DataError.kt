/*
 * Defines the data-handling failures with codes from 2000 to 2004, reported under the type "Data",
 * and factory functions that wrap a case in a DKErrorV2 with named context fields. Every field key
 * is always present in the map, and its value is null when the caller leaves the matching argument
 * out.
 */
package u3

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import t3.ErrorDetails

sealed class DataError(
    override val code: Int,
    override val description: String,
    override val recovery: String
) : ErrorDetails {
    override val type: String = "Data"

    object DecodeError : DataError(
        code = 2002,
        description = "Failed to decode the data from the received format.",
        recovery = "Check data format and model compatibility. Try again."
    )

    object InvalidDataError : DataError(
        code = 2000,
        description = "The provided data is invalid, incomplete, or corrupted.",
        recovery = "Check data source and format. Ensure all required fields are present."
    )

    object  EncodeTimeoutError: DataError(
        code = 2004,
        description = "Indicates that the operation failed due to timeout to encode.",
        recovery = "Ty again the action"
    )

    object ValidationError : DataError(
        code = 2003,
        description = "The data did not pass validation checks.",
        recovery = "Check value ranges and required fields. Fix data and retry."
    )

    companion object FACTORY {
        /** The given bytes could not be decoded as the named type. */
        fun create(type: String, data: ByteArray? = null): DKErrorV2 =
            DKErrorV2(
                DecodeError,
                mapOf(
                    "type" to type,
                    "data" to data?.joinToString(",") { "%02X".format(it) }
                )
            )

        /**
         * Both arguments default to null, so a bare call still yields a map holding "field" and
         * "rawValue" with null values.
         */
        fun invalidField(field: String? = null, rawValue: Any? = null): DKErrorV2 =
            DKErrorV2(
                InvalidDataError,
                mapOf(
                    "field" to field,
                    "rawValue" to rawValue
                )
            )

        /**
         * An omitted description stays in the map as a null value rather than being dropped.
         */
        fun encodeTimeout(description: String? = null): DKErrorV2 =
            DKErrorV2(
                EncodeTimeoutError,
                mapOf(
                    "description" to description
                )
            )

        /**
         * No default here, so the caller must pass a description explicitly, even if it is null.
         */
        fun validationFailure(description: String?): DKErrorV2 =
            DKErrorV2(
                ValidationError,
                mapOf(
                    "description" to description
                )
            )
    }
}
