package com.assaabloy.smartdevicekit.preset.mf.graphql.type

import com.apollographql.apollo3.api.ObjectType

/**
 * Represents a verification of the lock
 */
class LockVerification {
  /**
   * The result type of the verifyLockCertificate selection.
   */
  companion object {
    val type: ObjectType = ObjectType.Builder(
      name = "LockVerification"
    ).build()
  }
}
