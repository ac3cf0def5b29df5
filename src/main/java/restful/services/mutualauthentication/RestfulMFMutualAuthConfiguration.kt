/*
 * Builds the mutual-authentication roles, all backed by one shared add-lock cloud module.
 */
package restful.services.mutualauthentication

import app.state.MutualAuthConfiguration
import mutualauth.DeviceCertVerificator
import mutualauth.MutualAuthChallenger
import crypto.keys.WelviRenSource
import restful.modules.addlock.RestfulAddLockCloudModule

class RestfulMFMutualAuthConfiguration(
    addLockCloudModule: RestfulAddLockCloudModule
) : MutualAuthConfiguration {
    override val challenger: MutualAuthChallenger = MFDeviceMutualAuthenticatorChallenger(
        addLockCloudModule
    )
    override val deviceCertVerificator: DeviceCertVerificator = MFDevicePartnerCertificator(
        addLockCloudModule
    )
    /**
     * This is a second instance rather than the deviceCertVerificator object; the class holds no
     * state besides the module.
     */
    override val welviRenGetter: WelviRenSource = MFDevicePartnerCertificator(
        addLockCloudModule
    )
}
