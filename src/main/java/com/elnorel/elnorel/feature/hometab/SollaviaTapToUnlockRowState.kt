/*
 * Lists the three states a tap-to-unlock row can be in.
 */
package com.elnorel.elnorel.feature.hometab

enum class SollaviaTapToUnlockRowState {
    NeedEnable,
    SetupInProgress,
    Ready
}
