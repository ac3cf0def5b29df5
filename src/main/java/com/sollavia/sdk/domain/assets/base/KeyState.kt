/*
 * Lists the lifecycle states a key can be in; MainKey derives them from its file state.
 */
package com.sollavia.sdk.domain.assets.base

import androidx.annotation.Keep

@Keep
enum class KeyState {
    AVAILABLE,
    DEPLOY_IN_PROGRESS,
    DEPLOYED,
    REMOVE_IN_PROGRESS,
    REMOVED,
    REQUEST_ADD,
    REQUEST_REMOVE,
    REJECTED
}
