package app.state

import crypto.keys.WelviRenSource
import mutualauth.DeviceCertVerificator
import mutualauth.MutualAuthChallenger

/**
 * What the mutual authentication with a lock needs: the cloud's challenger, the verifier of the
 * lock's certificate and the source of the partner certificate.
 */
interface MutualAuthConfiguration {
    val challenger: MutualAuthChallenger
    val deviceCertVerificator: DeviceCertVerificator
    val welviRenGetter: WelviRenSource?
}
