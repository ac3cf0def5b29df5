package secure.channel

import app.state.SecureCommunicationConfiguration
import cloud.elmenia.AddLockCloudModule
import signing.DkDataDocumentSigner

/**
 * This is the configuration used by the secure channel components.
 */
data class MFSecureCommunicationConfiguration(
  private val addLockCloudModule: AddLockCloudModule,
  override val keybundleSigner: DkDataDocumentSigner = CloudKeybundleSigner(addLockCloudModule)
) : SecureCommunicationConfiguration
