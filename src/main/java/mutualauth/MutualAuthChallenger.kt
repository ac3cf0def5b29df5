package mutualauth

import authentication.DeviceMutualAuthenticator

/**
 * The challenger of the mutual authentication answers in base64 signatures.
 */
typealias MutualAuthChallenger = DeviceMutualAuthenticator<String>
