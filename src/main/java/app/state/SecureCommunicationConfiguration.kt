package app.state

import signing.DkDataDocumentSigner

/**
 * What the secure channel with a lock needs: the signer of the key bundle.
 */
interface SecureCommunicationConfiguration {
    val keybundleSigner: DkDataDocumentSigner
}
