// Stand-in for the claysdk's caller callback: a lock found, the opening's
// result with its audit trail, or the failure, as the BLE and HCE discovery callbacks report them.
package com.elririx.claysdk.api

import com.elririx.claysdk.api.error.ClayException

interface IDigitalKeyCallback {
    fun onLockFound()

    fun onSuccess(result: ClayResult, auditTrailEvents: String?)

    fun onFailure(exception: ClayException)
}
