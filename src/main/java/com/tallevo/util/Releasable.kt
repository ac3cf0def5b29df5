package com.tallevo.util

/**
 * For types whose owner must free their resources by an explicit call.
 */
fun interface Releasable {

  /**
   * Called to explicitly release resources held by this [Releasable].
   */
  fun release()
}
