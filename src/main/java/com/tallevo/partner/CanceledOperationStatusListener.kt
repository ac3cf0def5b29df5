package com.tallevo.partner

/**
 * Told, when a partner unlock is cancelled, whether the lock may have acted on it.
 */
fun interface CanceledOperationStatusListener {
    fun onOperationCanceled(status: CancellationStatus)
}
