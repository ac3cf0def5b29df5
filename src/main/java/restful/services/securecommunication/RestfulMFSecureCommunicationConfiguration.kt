/*
 * Pairs the add-lock cloud module with the key bundle signer, which defaults to a cloud-backed
 * signer built from that module.
 */
package restful.services.securecommunication

import restful.modules.addlock.RestfulAddLockCloudModule
import signing.DkDataDocumentSigner
import app.state.SecureCommunicationConfiguration

data class RestfulMFSecureCommunicationConfiguration(
    val addLockCloudModule: RestfulAddLockCloudModule,
    override val keybundleSigner: DkDataDocumentSigner = RestfulMFDKDocumentSigner(addLockCloudModule),
) : SecureCommunicationConfiguration
