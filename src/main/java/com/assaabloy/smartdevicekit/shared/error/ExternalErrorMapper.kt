/*
 * Maps each ExternalResourceError subtype to a DKErrorV2 built by the GeneralError or
 * ConnectivityError factories; the when needs no else branch because it covers every subclass of
 * the sealed class.
 */
package com.assaabloy.smartdevicekit.shared.error

import com.assaabloy.smartdevicekit.shared.entities.shares.DeviceConnectivity
import u3.ConnectivityError
import u3.GeneralError

fun ExternalResourceError.toDKErrorV2(): DKErrorV2 = when (this) {
    is ExternalResourceError.DataError -> GeneralError.externalResource(info ?: mapOf())
    is ExternalResourceError.Unauthenticated -> GeneralError.unauthenticated()
    is ExternalResourceError.UnknownHost -> ConnectivityError.deviceUnreachable(DeviceConnectivity.WIFI)
    is ExternalResourceError.OtherError -> GeneralError.otherError(description = underlyingError.message.orEmpty(), message = underlyingError.message)
}
