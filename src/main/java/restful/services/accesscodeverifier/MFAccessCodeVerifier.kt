/*
 * Asks the add-lock cloud module for a device's BLE access code status and returns the response's
 * success flag as a Result.
 */
package restful.services.accesscodeverifier

import app.accesscode2.AccessVerifier
import restful.common.CloudModule
import restful.modules.addlock.RestfulAddLockCloudModule

class MFAccessCodeVerifier(private val cloudModule : RestfulAddLockCloudModule) : AccessVerifier,
    CloudModule {
    override suspend fun verifyAccess(deviceId : String) : Result<Boolean> =
        wrappedRestResponse { cloudModule.getBLEAccessCodeStatus(deviceId) }
            .map { it.success }
}
