package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Represents a verification of the digital signature
 */
class DigitalSignatureVerification {
  /**
   * Result type of both the verifyDigitalSignature and verifyDigitalSignatureEncryption
   * selections.
   */
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "DigitalSignatureVerification"
    ).build()
  }
}
