/*
 * Unlock outcome: singleton Success, or Failure with error code and optional cause.
 */
package com.tallevo.partner

sealed class PartnerUnlockResult {
    object Success : PartnerUnlockResult()
    data class Failure(val errorCode: UnlockErrorCode, val error: Throwable? = null): PartnerUnlockResult()
}
