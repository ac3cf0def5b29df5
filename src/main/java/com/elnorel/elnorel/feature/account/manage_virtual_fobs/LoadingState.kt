/*
 * Three loading phases: content shown, whole screen loading, or pass creation.
 */
package com.elnorel.elnorel.feature.account.manage_virtual_fobs

enum class LoadingState {
    CONTENT,
    SCREEN_LOADING,
    CREATING_PASS
}
