/*
 * Four payload-free states separating idle, initial, paging and refreshing loads.
 */
package com.elnorel.elnorel.feature.cameras

sealed class LoadState2 {
    data object Idle : LoadState2()
    data object Initial : LoadState2()
    data object Paging : LoadState2()
    data object Refreshing : LoadState2()
}
